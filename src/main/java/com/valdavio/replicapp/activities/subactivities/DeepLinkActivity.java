package com.valdavio.replicapp.activities.subactivities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.valdavio.replicapp.MainActivity;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DeepLinkActivity", "DeepLinkActivity!!!!");

        Intent intent = getIntent();
        Uri data = intent.getData();
        String deepLinkUrl = null;
        // A URI in the launching intent takes precedence. Push notifications carry the link as the
        // "deepLinkUrl" extra instead.
        if(data != null) {   //acceso por URI normal: mailto, tel, http, ...
            deepLinkUrl = data.toString();
        } else if(getIntent().getExtras() != null) { //acceso por notificación push:
            deepLinkUrl = getIntent().getStringExtra("deepLinkUrl");
        }

        Intent newIntent;
        // Loaded remote config means the app is already running, so startup through MainActivity
        // is skipped.
        boolean configLoaded = RemoteConfigDAO.getInstance().isConfigLoaded();
        if(configLoaded) { //la app ya estaba abierta: vamos directamente a la home
            newIntent = new Intent(this, HomePageActivity.class);
        } else { //la app está siendo abierta: vamos a la main
            newIntent = new Intent(this, MainActivity.class);
        }
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(deepLinkUrl != null) {
            newIntent.putExtra("deepLinkUrl", deepLinkUrl);
        }
        startActivity(newIntent);
        // Closes this pass-through screen so it stays out of the back stack.
        finish();
    }
}
