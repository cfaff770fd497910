/*
 * Lets the user register a terminal by typing a type code, a serial number and an extra code. A
 * tap on the add button reads the three fields and rejects an empty type code. It then picks a
 * display name for the code and posts everything to the add-terminal path, together with the
 * stored user identity, the session token and the sid from the launch bundle. The reply arrives in
 * requestSuccess or requestFail. Only an "OK" reply closes the screen with RESULT_OK; any other
 * reply or failure shows a toast and leaves the form open for another try.
 */
package com.solrinor.activity.gateway;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

public class AddTerminalActivity extends BaseActivity implements RequestListener{
    @BindView( R.id.edt_code )
    EditText edt_code;
    @BindView( R.id.edt_sn )
    EditText edt_sn;
    @BindView( R.id.edt_mCode )
    EditText edt_mCode;
    @BindView( R.id.btn_add )
    Button btn_add;

    /**
     * Received from the launching bundle and sent with every request. AddTerminalToQrActivity
     * passes its own sid here when it opens this screen; if the key is absent, the value stays
     * null.
     */
    private String sid;
    private final String TAG = AddTerminalActivity.class.getSimpleName();

    @Override
    protected void getBundleExtras(Bundle extras) {
        sid = extras.getString( "sid" );
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_add_terminal;
    }

    @Override
    protected void initViewsAndEvents() {
        // Clicks on the add button reach this class's onClick, which separates them from clicks
        // handled by the base class.
        btn_add.setOnClickListener( this );
        setTitleString(R.string.terminal_add);
        btn_add.setEnabled( true );
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    public void onClick( View v ) {
        super.onClick( v );
        if ( v == btn_add ) {
            String code = edt_code.getText().toString().trim();
            String sn = edt_sn.getText().toString().trim();
            String mCode = edt_mCode.getText().toString().trim();
            // Only the type code is required, and trimming means an input of spaces counts as
            // empty. The serial number and the extra code may be empty strings and are sent as
            // they are.
            if(code.equals( "" )){
                ToastAlone.showBigToast( (Activity) mContext,
                        R.string.add_terminal_sn_code_empty );
                return;
            }
            addTerminal(sn, code, mCode);
        }
    }

    /**
     * The chain tests the code against fixed values in order and takes the first match. "009" and
     * "010" both give the same remote-control name, and any other value, such as "999", gets the
     * unknown-terminal name.
     */
    private void addTerminal(String sn, String code, String mCode) {
        // map the terminal type code to its display name
         String terminalName = code.equals( "001" ) ? getString(R.string.terminal_mc) :
                              ( code.equals( "002" ) ? getString(R.string.terminal_cc) :
                              ( code.equals( "003" ) ? getString(R.string.terminal_hwrt) :
                              ( code.equals( "004" ) ? getString(R.string.terminal_yg) :
                              ( code.equals( "005" ) ? getString(R.string.terminal_mq) :
                              ( code.equals( "006" ) ? getString(R.string.terminal_sos) :
                              ( code.equals( "007" ) ? getString(R.string.terminal_ml) :
                              ( code.equals( "008" ) ? getString(R.string.terminal_mul) :
                              ( code.equals( "100" ) ? getString(R.string.terminal_ddcl) :
                              ( code.equals( "101" ) ? getString(R.string.terminal_ddm) :
                              ( code.equals( "102" ) ? getString(R.string.terminal_led) :
                              ( code.equals( "103" ) ? getString(R.string.terminal_dzs) :
                              ( code.equals( "104" ) ? getString(R.string.terminal_sgbj) :
                              ( code.equals( "105" ) ? getString(R.string.terminal_cz) :
                              ( code.equals( "009" ) ? getString(R.string.terminal_remote_control) :
                              ( code.equals( "010" ) ? getString(R.string.terminal_remote_control) :
        getString(R.string.terminal_unknow))))))))))))))));

        String uMac = UserInfoBean.getInstance().getUMac();
        String token = BaseApplication.getInstance().getToken();
        String userID = UserInfoBean.getInstance().getUserID();
        String macAddress = UserInfoBean.getInstance().getMacAddress();
        // The keys are the field names posted to the server. Identity and token come from the
        // shared singletons at the moment of the call.
        Map<String, String> params = new HashMap<>(  );
        params.put( "uid" ,userID );
        params.put( "mac" ,macAddress );
        params.put( "sn" ,sn );
        params.put( "sid" ,sid );
        params.put( "code" ,code );
        params.put( "umac" ,uMac );
        params.put( "name" ,terminalName );
        params.put( "mcode" ,mCode );
        params.put( "token" ,token );
        // The progress dialog opens before the request, and both requestSuccess and requestFail
        // close it.
        CustomProgress.openprogress( mContext,  getString(R.string.normal_wait) );
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params,
                HttpConstants.Paths.addTerminal,this );
    }


    @Override
    public void requestSuccess( final String path, String info, final String response, Object object ) {

        CustomProgress.closeprogress();
        // Replies for any other path only close the progress dialog.
        if ( HttpConstants.Paths.addTerminal.equals( path ) ) {
            // "OK" must match exactly and is case-sensitive. "NODEV" is compared after trimming
            // and ignoring case, while "OFFLINE" ignores case but is not trimmed. So " nodev "
            // reaches the NODEV branch, but "ok" falls through to the generic error toast.
            if ( response.equals( "OK" ) ) {
                Bundle bundle = new Bundle();
                bundle.putString( "add", "OK" );
                // The "add" extra rides on this screen's own launch intent.
                // AddTerminalToQrActivity reacts to RESULT_OK by finishing with the same extra.
                setResult( RESULT_OK, getIntent().putExtras( bundle ) );
                finish();
            } else if(response.trim().equalsIgnoreCase( "NODEV" ) ) {
                ToastAlone.showBigToast(
                        (Activity) mContext, mContext.getString( R.string.gateway_nodev ) );

            } else if( response.equalsIgnoreCase( "OFFLINE" ) ) {
                ToastAlone.showBigToast(
                        (Activity) mContext, mContext.getString( R.string.gateway_offliine ) );

            } else {
                ToastAlone.showBigToast(
                        (Activity) mContext, mContext.getString( R.string.request_error ) );
            }

        }
    }

    @Override
    public void requestFail( String path, String statusCode, int errorCode, String msg ) {
        CustomProgress.closeprogress();
        // Appending "" turns a null message into the text "null" instead of passing null to the
        // toast.
        ToastAlone.showBigToast( (Activity) mContext, msg + "" );
    }
}
