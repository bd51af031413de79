package com.brareno.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.brareno.R;
import com.brareno.app.request.api.PPAppApi;
import com.brareno.app.util.PPAppUtil;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPDialogUtil;

import java.util.List;

/**
 * PMang+ SDK에서 사용되는 어플리케이션 정보 API
 *
 */
public class PPApp {
    private static final String KEY_STRING_APP_ID = "pp_app_id";
    private static final String KEY_STRING_APP_KEY = "pp_app_key";
    private static final String KEY_STRING_APP_SECRET = "pp_app_secret";
    private static volatile String appSignature;
    private static String appName;
    private static String appVerName;
    private static int appVerCode;

    private static PPLogger logger = PPLoggerFactory.getLogger(PPApp.class);

    private static final PPBase base = PPBase.Factory.getInstance();

    /**
     * Asks the server for a list of package names and compares each one against the apps installed
     * on the device.
     */
    public static void checkCrackApp(final Context context) {

    	PPAppApi.requestCrackApps(new PPCallback<List<String>>() {
			
			@Override
			public void onSuccess(List<String> result) {
				if(result == null)
					return;
				
				PackageManager manager = context.getPackageManager();
				for (String packageName : result) {
					// Only a package with a launch intent counts as installed.
					Intent crackApp = manager.getLaunchIntentForPackage(packageName);
					
					if(crackApp == null)
						continue;
					
					// With an Activity, only the first match gets a confirm dialog and the loop
					// stops. The process is killed when the dialog is confirmed.
					if (context instanceof Activity) {
						PPDialogUtil.makeConfirmDialog(
								context,
								context.getString(R.string.pp_error_crack_app, packageName), 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										logger.d("SampleApp was killed because of 'crackApp'");
										Process.killProcess(Process.myPid());
									}
								});
						break;
					} else {
						// Without an Activity, every match shows its own toast and schedules its
						// own kill 5000 ms later.
						Toast.makeText(context, context.getString(R.string.pp_error_crack_app, packageName), Toast.LENGTH_LONG).show();
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								logger.d("SampleApp was killed because of 'crackApp'");
								Process.killProcess(Process.myPid());
							}
						}, 5000);
					}
				}
			}
		});
    }
    
    /**
     * PMang+에 등록된 application ID를 가져온다. PMang+ 관리 페이지에서 생성된 application ID를
     * 확인할 수 있으며, 각각의 application은 app ID를 가지게 된다. PMang+ SDK를 이용하려면 PMang+ 관리
     * 페이지에서 application을 등록해야 하며, PMang+ SDK는 각 application의 ID를 등록해야 안증을 받을 수 있다.
     * application ID는 {@link PPAppConfig.Builder#setAppId(long)}설정으로 지정할 수
     * 있다. meta data의 다음과 같은 {@code int} 타입 항목을 포함시켜 application ID를 제공할 수도 있다.
     * <p/>
     * <pre>
     * <meta-data android:name="pp_app_id" android:value="123456"/>
     * </pre>
     * <p/>
     * 만약, {@link PPAppConfig.Builder#setAppId(long)} 설정과 meta data가
     * 모두 등록되어 있는 경우 {@link PPAppConfig.Builder#setAppId(long)}
     * 설정이 우선한다.
     *
     * @return application ID
     */
    public static long getAppId() {
        // A value of 0 means unset. The cache is checked first, so a value written by
        // PPAppConfig.apply wins over metadata. The metadata string is parsed as a long and
        // cached. If no ID is found, 0 is stored and the lookup repeats on the next call.
        long id = PPDataCacheManager.getLong(KEY_STRING_APP_ID, 0L);
        if (id == 0) {
            String appId = PPAppUtil.getString(base.getAppContext(), KEY_STRING_APP_ID);
            id = !TextUtils.isEmpty(appId) ? Long.parseLong(appId) : 0L;
            setAppId(id);
        }
        return id;
    }
    
    /**
     * Writers are PPAppConfig.apply and the metadata fallback in getAppId.
     */
    static void setAppId(long appId) {
    	PPDataCacheManager.putLong(KEY_STRING_APP_ID, appId);
    }
    
    /**
     * PMang+에 등록된 application key를 가져온다. 관리 페이지에서 생성된 application key를
     * 확인할 수 있으며, 각각의 application은 key를 가지게 된다. PMang+ SDK를 이용하려면 PMang+ 관리
     * 페이지에서 application을 등록해야 하며, PMang+ SDK는 각 application의 key를 등록해야 안증을 받을 수 있다.
     * Application key는 {@link PPAppConfig.Builder#setAppKey(String)}설정으로 지정할 수
     * 있다. meta data의 다음과 같은 {@code String} 타입 항목을 포함시켜 application key를 제공할 수도 있다.
     * <p/>
     * <pre>
     * <meta-data android:name="pp_app_key" android:value="YOUR_APP_KEY"/>
     * </pre>
     * <p/>
     * 만약, {@link PPAppConfig.Builder#setAppKey(String)} 설정과 meta data가 모두
     * 등록되어 있는 경우 {@link PPAppConfig.Builder#setAppKey(String)} 설정이 우선한다.
     * @return application key
     */
    public static String getAppKey() {
        String key = PPDataCacheManager.getString(KEY_STRING_APP_KEY, null);
        // An empty or missing cached key falls back to metadata. Whatever that returns is cached,
        // even when it is empty.
        if (TextUtils.isEmpty(key)) {
            key = PPAppUtil.getString(base.getAppContext(), KEY_STRING_APP_KEY);
            setAppKey(key);
        }
        return key;
    }

    static void setAppKey(String appKey) {
    	PPDataCacheManager.putString(KEY_STRING_APP_KEY, appKey);
    }

    /**
     * PMang+에 등록된 application secret을 가져온다. 관리 페이지에서 생성된 application secret을
     * 확인할 수 있으며, 각각의 application은 secret을 가지게 된다. PMang+ SDK를 이용하려면 PMang+
     * 관리 페이지에서 application을 등록해야 하며, PMang+ SDK는 각 application의 secret을 등록해야
     * 안증을 받을 수 있다. Application secret은
     * {@link PPAppConfig.Builder#setAppSecret(String)}설정으로 지정할 수 있다.
     * meta data의 다음과 같은 {@code String} 타입 항목을 포함시켜 application secret을 제공할 수도
     * 있다.
     * <p/>
     * <pre>
     * <meta-data android:name="pp_app_secret" android:value="YOUR_APP_SECRET"/>
     * </pre>
     * <p/>
     * 만약, {@link PPAppConfig.Builder#setAppSecret(String)} 설정과 meta data가
     * 모두 등록되어 있는 경우 {@link PPAppConfig.Builder#setAppSecret(String)} 설정이
     * 우선한다.
     *
     * @return application secret
     */
    public static String getAppSecret() {
        String secret = PPDataCacheManager.getString(KEY_STRING_APP_SECRET, null);
        // Uses the same fallback as getAppKey: an empty cached secret is replaced from metadata,
        // and that value is cached.
        if (TextUtils.isEmpty(secret)) {
        	secret = PPAppUtil.getString(base.getAppContext(), KEY_STRING_APP_SECRET);
            setAppSecret(secret);
        }
        return secret;
    }
    
    static void setAppSecret(String appSecret) {
    	PPDataCacheManager.putString(KEY_STRING_APP_SECRET, appSecret);
    }

    public static String getAppSignature() {
        // cached after the first lookup
        if (appSignature == null) {
            appSignature = PPAppUtil.getAppSignature(base.getAppContext());
        }
        return appSignature;
    }

    public static String getAppName() {
        if (appName == null) {
            appName = PPAppUtil.getAppName(base.getAppContext());
        }
        return appName;
    }

    public static String getAppVersionName() {
        if (appVerName == null) {
            appVerName = PPAppUtil.getAppVerName(base.getAppContext());
        }
        return appVerName;
    }

    public static int getAppVersionCode() {
        // 0 marks "not loaded", so a real version code of 0 is looked up again on every call.
        if (appVerCode == 0) {
            appVerCode = PPAppUtil.getAppVerCode(base.getAppContext());
        }
        return appVerCode;
    }
}
