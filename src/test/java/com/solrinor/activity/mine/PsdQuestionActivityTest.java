/*
 * Walks the security-question screen through setting, checking and changing answers against
 * ApiServer.store. The first visit picks a question, answers both slots, confirms, and the store
 * keeps each question id with its answer. The second visit shows the saved question, rejects a
 * wrong answer with an inline tip, and after the right answers lets a new question be picked and
 * saved.
 */
package com.solrinor.activity.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PsdQuestionActivityTest {

    private static void answer(PsdQuestionActivity screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.answer_1_edt)).setText(first);
        ((EditText) screen.findViewById(R.id.answer_2_edt)).setText(second);
        screen.findViewById(R.id.btnQuestSubmit).performClick();
    }

    /**
     * Tapping a slot opens a dialog listing the questions; tapping one of them fills the slot.
     */
    private static void pick(PsdQuestionActivity screen, int slot, int item) {
        screen.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private static void waitForToast(String text) throws InterruptedException {
        assertTrue(text, Fixtures.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Takes id and answer pairs in turn: ("3", "Rex", "7", "Rome") gives {3=Rex, 7=Rome}. An odd
     * count of arguments throws on the last index. Map equality ignores order.
     */
    private static Map<String, String> answers(String... idAndAnswer) {
        Map<String, String> answers = new LinkedHashMap<>();
        for (int i = 0; i < idAndAnswer.length; i += 2) {
            answers.put(idAndAnswer[i], idAndAnswer[i + 1]);
        }
        return answers;
    }

    @Test
    public void questionsAreSetThenCheckedAndChanged() throws Exception {
        ApiServer.start();
        ApiServer.store.reset();
        ApiServer.store.addAccount("bob", "oldpass1");
        MineFixture.logIn("bob", "oldpass1", "bob/oldpass1/true");

        PsdQuestionActivity set = Robolectric.buildActivity(PsdQuestionActivity.class).setup().get();
        assertEquals("Set security questions", set.getTitleString());
        pick(set, R.id.question_1_LL, R.id.question_03_tv);
        assertEquals("What was your first pet called?", ((TextView) set.findViewById(R.id.question_1_tv)).getText().toString());
        answer(set, "Rex", "Rome");
        // Submitting shows a confirm dialog; the answers are sent only after its right button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForToast("Security questions set");
        // The first slot stores the picked question as id 3; the second slot was never picked, and
        // it is stored as id 7.
        assertEquals(answers("3", "Rex", "7", "Rome"), ApiServer.store.accounts.get("bob").answers);

        PsdQuestionActivity change = Robolectric.buildActivity(PsdQuestionActivity.class).setup().get();
        assertEquals("Modify security questions", change.getTitleString());
        assertEquals("What was your first pet called?", ((TextView) change.findViewById(R.id.question_1_tv)).getText().toString());
        answer(change, "Max", "Rome");
        TextView tip = change.findViewById(R.id.tip_tv);
        // A wrong answer shows the tip inline rather than as a toast.
        assertTrue(Fixtures.waitFor(() -> tip.getVisibility() == View.VISIBLE && tip.getText().toString().equals("Wrong answer")));

        answer(change, "Rex", "Rome");
        // Only after both answers match can new questions be chosen.
        waitForToast("Answers right: choose new questions");
        pick(change, R.id.question_2_LL, R.id.question_02_tv);
        answer(change, "Rex", "Beetle");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        waitForToast("Security questions changed");
        // The second slot is now stored as id 8 with its new answer, while slot one keeps id 3.
        assertEquals(answers("3", "Rex", "8", "Beetle"), ApiServer.store.accounts.get("bob").answers);
    }
}
