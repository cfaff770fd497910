/*
 * Adds a terminal by scanning a QR code with the camera, and offers a header button that switches
 * to manual entry in AddTerminalActivity. The camera opens once the preview surface exists, either
 * from onResume or from surfaceCreated, and a CaptureActivityHandler is created for decoding.
 * onPause quits that handler, closes the camera and frees the beep player. The decoded text
 * arrives in handleDecode. If it starts with "code:", it is split into key/value pairs, filled in
 * with user identity, sid and token, and posted to the add-terminal path. A successful post, or
 * RESULT_OK from the manual screen, ends this screen with RESULT_OK; every other outcome restarts
 * scanning.
 */
package com.solrinor.activity.gateway;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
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
import com.solrinor.zxing.camera.CameraManager;
import com.solrinor.zxing.decoding.CaptureActivityHandler;
import com.solrinor.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AddTerminalToQrActivity extends BaseActivity
        implements SurfaceHolder.Callback, RequestListener {

    /**
     * Null whenever no camera session is running. initCamera creates it and onPause quits and
     * clears it, so every later use checks for null first.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Tells onResume whether the preview surface still exists, so it can open the camera at once
     * or wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on every resume before initCamera can pass them to a new handler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Rewinds the player after each beep so the next start plays from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener =
            new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion( MediaPlayer mediaPlayer ) {
            mediaPlayer.seekTo( 0 );
        }
    };
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    private static final float BEEP_VOLUME = 0.10f;
    private String sid;
    private final String TAG = AddTerminalToQrActivity.class.getSimpleName();
    private ImageButton btnFlash;
    /**
     * Follows the torch state and is flipped only after setFlashLight reports success.
     */
    private boolean isFlashOn = false;
    @BindView( R.id.imgbtnRight )
    ImageButton imgbtnRight;

    @Override
    protected void getBundleExtras( Bundle extras ) {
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
        return R.layout.activity_add_terminal_to_qr;
    }

    @Override
    protected void initViewsAndEvents() {
         // Sets up CameraManager with the application context; onResume and onPause later reach it
         // through CameraManager.get().
         CameraManager.init( getApplication() );
        viewfinderView = (ViewfinderView) findViewById( R.id.viewfinder_view );
        btnFlash = (ImageButton) findViewById( R.id.btn_flash );
        btnFlash.setOnClickListener( this );
        // Starting without a surface makes the first onResume register the surface callback.
        hasSurface = false;
        setTitleString( R.string.add_terminal );
        imgbtnRight.setOnClickListener( this );
        imgbtnRight.setImageResource( R.mipmap.icon_add_black );
    }

    @Override
    protected void hasEventComming( EventCenter eventCenter ) {

    }

    @Override
    public void onClick( View v ) {
        super.onClick( v );
        // Opens manual entry with the same sid and request code 0; its result comes back in
        // onActivityResult.
        if(v == imgbtnRight) {
            Bundle bundle = new Bundle(  );
            bundle.putString( "sid", sid );
            readyGoForResult( AddTerminalActivity.class, 0, bundle );
        }
        if ( v == btnFlash ) {
            try {
                // Asks for the opposite of the current state. If the camera refuses, a toast
                // appears and the icon and flag stay unchanged.
                if( !CameraManager.get().setFlashLight( !isFlashOn ) ) {

                    Toast.makeText( mContext,
                            "cannot open flashlight", Toast.LENGTH_SHORT ).show();
                    return;
                }
                if ( isFlashOn ) {
                    btnFlash.setImageResource( R.drawable.flash_off );
                    isFlashOn = false;
                } else {
                    btnFlash.setImageResource( R.drawable.flash_on );
                    isFlashOn = true;
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById( R.id.preview_view );
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // After a pause the surface may still be alive, so the camera opens directly. Otherwise
        // initCamera runs from surfaceCreated once the holder reports the surface.
        if ( hasSurface ) {
            initCamera( surfaceHolder );
        } else {
            surfaceHolder.addCallback( this );
            surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService =
                (AudioManager) getSystemService( AUDIO_SERVICE );
        // The beep plays only in normal ringer mode. Vibration is switched on regardless of ringer
        // mode.
        if ( audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL ) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The handler is quit and dropped so the next initCamera builds a new one. Then the camera
        // driver closes and the player is released; initBeepSound recreates the player on the next
        // resume.
        if ( handler != null ) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        if ( mediaPlayer != null ) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Any RESULT_OK ends this screen with the same "add" extra. The request code is not
        // checked, and manual entry is the only screen launched for a result.
        if ( resultCode == RESULT_OK  ) {
            Bundle bundle = new Bundle();
            bundle.putString( "add", "OK" );
            setResult( RESULT_OK, getIntent().putExtras( bundle ) );
            finish();
        }
    }

    private void addTerminal( Map<String, String> info ) {
        // The key "code" is present for any text that reaches here, because handleDecode requires
        // the prefix "code:". The name mapping is the same as in the manual screen: first match
        // wins, "009" and "010" share a name, and anything else is unknown.
        String code = info.get( "code" ).toString();
        info.get( "sn" ).toString();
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
                                                                                                                                        getString( R.string.terminal_unknow ) )) )) )) )) )) )) )) ) ;

        String userID = UserInfoBean.getInstance().getUserID();
        String macAddress = UserInfoBean.getInstance().getMacAddress();
        String uMac = UserInfoBean.getInstance().getUMac();
        String token = BaseApplication.getInstance().getToken();
        // These puts go into the scanned map, so keys such as sn or mcode are sent exactly as
        // scanned. A scanned key with the same name as a server field, for example "uid", is
        // overwritten by the stored value.
        info.put( "uid" ,userID );
        info.put( "mac" ,macAddress );
        info.put( "sid" ,sid );
        info.put( "umac" ,uMac );
        info.put( "name" , terminalName );
        info.put( "token" , token );
        // Both request callbacks close this progress dialog.
        CustomProgress.openprogress( mContext,  getString(R.string.normal_wait) );
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, info,
                HttpConstants.Paths.addTerminal,this );
    }

    /**
     * Beeps and vibrates on every decode, including rejected ones. Text without the "code:" prefix
     * shows an error toast and resumes scanning.
     */
    public void handleDecode( Result rawResult, Bitmap barcode ) {
        playBeepSoundAndVibrate();
        String text = rawResult.getText();
        if ( !text.startsWith( "code:" ) ) {
            handler.restartPreviewAndDecode();
            ToastAlone.showBigToast( (Activity) mContext, R.string.add_terminal_qr_error );
            return;
        }
        if ( text.equals( "" ) ) {
            ToastAlone.showBigToast( (Activity) mContext, "Scan failed!" );
        } else if ( text.startsWith( "code:" ) ) {
            try {
                // Example: "code:003&sn:A1&mcode:7" splits on "&" into three pairs and then on ":"
                // into {code=003, sn=A1, mcode=7}. A pair that does not give exactly two parts,
                // such as "flag" or "k:v:w", is stored under its first part with an empty value.
                String[] pairs = text.split( "&" );
                Map<String, String> values = new HashMap<>();
                if ( pairs != null && pairs.length > 0 ) {
                    for (int i = 0; i < pairs.length; i++) {
                        String[] keyValue = pairs[i].split( ":" );
                        if ( keyValue.length == 2 ) {
                            values.put( keyValue[0], keyValue[1] );
                        } else {
                            values.put( keyValue[0], "" );
                        }
                    }
                }
                addTerminal( values );
            } catch ( Exception e ) {
                e.printStackTrace();
                handler.restartPreviewAndDecode();
                ToastAlone.showBigToast( (Activity) mContext, R.string.add_terminal_qr_error );
            }

        } else {
            ToastAlone.showBigToast( (Activity) mContext, R.string.add_terminal_qr_error );
            handler.restartPreviewAndDecode();
        }
    }

    /**
     * If opening the camera throws, the method returns without a handler, so nothing is decoded
     * until the next resume or surface creation. A handler that already exists is kept.
     */
    private void initCamera( SurfaceHolder surfaceHolder ) {
        try {
            CameraManager.get().openDriver( surfaceHolder );
        } catch ( IOException ioe ) {
            return;
        } catch ( RuntimeException e ) {
            return;
        }
        if ( handler == null ) {
            handler = new CaptureActivityHandler( this, decodeFormats, characterSet );
        }
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder ) {
        // The flag stops a repeated callback from opening the camera twice.
        if ( !hasSurface ) {
            hasSurface = true;
            initCamera( holder );
        }
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {
        // Only the flag is cleared here; the camera itself closes in onPause.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {

    }

    /**
     * Builds the player only when beeping is allowed and none exists yet. It loads the raw beep at
     * BEEP_VOLUME on the music stream. An IOException drops the player, so later scans stay
     * silent.
     */
    private void initBeepSound() {
        if ( playBeep && mediaPlayer == null ) {
            setVolumeControlStream( AudioManager.STREAM_MUSIC );
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            mediaPlayer.setOnCompletionListener( beepListener );

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep );
            try {
                mediaPlayer.setDataSource( file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength() );
                file.close();
                mediaPlayer.setVolume( BEEP_VOLUME, BEEP_VOLUME );
                mediaPlayer.prepare();
            } catch ( IOException e ) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Sound needs both the ringer check and a prepared player; vibration depends only on the
        // flag set in onResume.
        if ( playBeep && mediaPlayer != null ) {
            mediaPlayer.start();
        }
        if ( vibrate ) {
            Vibrator vibrator = (Vibrator) getSystemService( VIBRATOR_SERVICE );
            vibrator.vibrate( VIBRATE_DURATION );
        }
    }


    /**
     * Handles replies like the manual screen. On every non-OK reply it also restarts the preview,
     * so another code can be scanned if the handler still exists.
     */
    @Override
    public void requestSuccess( final String path, String info, final String response, Object object ) {

        CustomProgress.closeprogress();
        if ( HttpConstants.Paths.addTerminal.equals( path ) ) {
            if ( response.equals( "OK" ) ) {
                Bundle bundle = new Bundle();
                bundle.putString( "add", "OK" );
                setResult( RESULT_OK, getIntent().putExtras( bundle ) );
                finish();
            } else if(response.trim().equalsIgnoreCase( "NODEV" ) ) {
                ToastAlone.showBigToast(
                        (Activity) mContext, mContext.getString( R.string.gateway_nodev ) );
                if ( handler != null ) handler.restartPreviewAndDecode();
            } else if( response.equalsIgnoreCase( "OFFLINE" ) ) {
                ToastAlone.showBigToast(
                        (Activity) mContext, mContext.getString( R.string.gateway_offliine ) );
                if ( handler != null ) handler.restartPreviewAndDecode();
            } else {
                ToastAlone.showBigToast(
                        (Activity) mContext, mContext.getString( R.string.request_error ) );
                if ( handler != null ) handler.restartPreviewAndDecode();
            }

        }
    }

    @Override
    public void requestFail( String path, String statusCode, int errorCode, String msg ) {
        CustomProgress.closeprogress();
        ToastAlone.showBigToast( (Activity) mContext, msg + "" );
        // Scanning resumes after a failed request as long as the camera session is still active.
        if ( handler != null ) handler.restartPreviewAndDecode();
    }
}
