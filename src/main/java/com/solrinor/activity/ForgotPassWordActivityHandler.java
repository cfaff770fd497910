package com.solrinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.solrinor.activity.login.ResetPassActivity;
import com.solrinor.bean.SecurityQuestion;
import com.solrinor.bean.SolrinorJsonBean;

import java.util.List;

/**
 * ForgotPassWordActivity 的结果: 1 账号的两个问题 (进入第二步), 2 答案正确 (去设新密码), 3 失败, 19 收起提示
 */
class ForgotPassWordActivityHandler extends Handler {

    /**
     * Indexed by server question id minus one, so ids 1 to 6 pick the first set and 7 to 12 the
     * second; for example, id "3" selects psd_question_1_3.
     */
    private static final int[] QUESTIONS = {R.string.psd_question_1_1, R.string.psd_question_1_2, R.string.psd_question_1_3,
            R.string.psd_question_1_4, R.string.psd_question_1_5, R.string.psd_question_1_6, R.string.psd_question_2_1,
            R.string.psd_question_2_2, R.string.psd_question_2_3, R.string.psd_question_2_4, R.string.psd_question_2_5,
            R.string.psd_question_2_6};

    private final ForgotPassWordActivity activity;

    ForgotPassWordActivityHandler(ForgotPassWordActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 19) {
            activity.alertLayout.setVisibility(View.GONE);
            return;
        }
        activity.requesting = false;
        activity.alertLayout.setVisibility(View.GONE);
        if (msg.what == 3) {
            String status = String.valueOf(msg.obj);
            // NOUSER and ERRORANSWER get their own text; any other status falls back to the
            // generic request error.
            int text = status.equals("NOUSER") ? R.string.forgot_pass_no_user
                    : status.equals("ERRORANSWER") ? R.string.forgot_pass_wrong_answer : R.string.request_error;
            activity.showAlert(activity.getString(text), R.drawable.error, 2000, 1);
            return;
        }
        SolrinorJsonBean reply = JSON.parseObject(String.valueOf(msg.obj), SolrinorJsonBean.class);
        ((ForgotPassWordTask) activity.verifyTask).code = reply.getUserBean().getCode();
        if (msg.what == 2) {
            activity.startActivity(new Intent(activity, ResetPassActivity.class)
                    .putExtra("uid", reply.getUserBean().getUid()).putExtra("code", reply.getUserBean().getCode())
                    .putExtra("resetPass", true));
            activity.finish();
            return;
        }
        List<?> questions = reply.getUserBean().getQuestion();
        // Two questions are required because the form offers a button to switch between question1
        // and question2.
        if (questions == null || questions.size() < 2) {
            activity.showAlert(activity.getString(R.string.forgot_pass_no_question), R.drawable.error, 2000, 1);
            return;
        }
        activity.question1 = ((SecurityQuestion) questions.get(0)).getQuestion();
        activity.question2 = ((SecurityQuestion) questions.get(1)).getQuestion();
        activity.questionIds = new int[]{QUESTIONS[Integer.parseInt(activity.question1) - 1],
                QUESTIONS[Integer.parseInt(activity.question2) - 1]};
        // Setting currentQuestion is what makes the next verify run send step 2 instead of step 1.
        activity.currentQuestion = activity.question1;
        activity.questionText.setText(activity.questionIds[0]);
        activity.titleText.setText(R.string.forgot_pass_title_2);
        activity.nameEdit.setVisibility(View.GONE);
        activity.nameLine.setVisibility(View.GONE);
        activity.questionText.setVisibility(View.VISIBLE);
        activity.changeQuestionButton.setVisibility(View.VISIBLE);
        activity.answerEdit.setVisibility(View.VISIBLE);
        activity.secondLine.setVisibility(View.VISIBLE);
    }
}
