package sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brareno.PPConfig;
import com.brareno.PPSdk;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.network.model.PPApiServer;

/**
 * The game's part of the sample host: its own app id, key and secret, the platform server at the
 * LOCAL develop address (intent extra "server_address"), PPSdk.initialize, and what came back,
 * printed and shown. Extra "app_key" replaces the game's key (empty = a game that forgot it).
 * Like any game, it hands the results of SDK screens to PPCallbackManager.
 */
public class SampleHostActivity extends Activity {

    public static final long APP_ID = 1001;
    public static final String APP_KEY = "sample-key";
    public static final String APP_SECRET = "sample-secret";

    /** What initialize gave: "initialize: success" or "initialize: PPInitException: <message>". */
    public String outcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        setContentView(view);

        PPConfig config = new PPConfig.Builder()
                .App().setAppId(APP_ID).setAppKey(getIntent().getStringExtra("app_key") != null
                        ? getIntent().getStringExtra("app_key") : APP_KEY).setAppSecret(APP_SECRET).and()
                .Network().setApiServer(PPApiServer.LOCAL)
                .setDevApiServerAddress(getIntent().getStringExtra("server_address"))
                .setDevWebServerWebAddress(getIntent().getStringExtra("server_address")).and()
                .build();
        try {
            PPSdk.initialize(this, config, new PPCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    outcome = "initialize: success";
                }

                @Override
                public void onFail(PPException e) {
                    outcome = "initialize: failed: " + e.getErrorMsg();
                }
            });
        } catch (PPException e) {
            outcome = "initialize: " + e.getClass().getSimpleName() + ": " + e.getErrorMsg();
        }
        System.out.println("[SampleHost] " + outcome);
        view.setText(outcome);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PPCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
