/*
 * Carries the credentials of a one-tap registration. The two-argument saveAccount stores the name
 * and password. The three-argument one draws the dialog title, the given user name and the stored
 * password in black on a 600x240 white bitmap and inserts it into the device's image store.
 * onLoginSuccess sends the stored pair through the owning LoginController as a type 1 request. The
 * two-argument save has to come first; otherwise a null password is drawn and sent.
 */
package com.rennonix.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;

import com.rennonix.sdk.info.ClientInfoStore;

/**
 * 一键注册得到的账号：记下账号密码，把它们画成图片存进相册，再用它登录
 */
class AccountListener {
    final LoginController owner;
    String userName;
    String password;

    AccountListener(LoginController controller) {
        owner = controller;
    }

    void saveAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    void saveAccount(Activity activity, Context context, String userName) {
        Bitmap bitmap = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        String title = ClientInfoStore.getInstance(context).dialogTitle;
        canvas.drawText(title, 40, 60, paint);
        canvas.drawText("账号：" + userName, 40, 130, paint);
        canvas.drawText("密码：" + password, 40, 190, paint);
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title + " " + userName, null);
    }

    void onLoginSuccess() {
        LoginController.RegisterParams param = owner.new RegisterParams();
        param.userName = userName;
        param.password = password;
        param.type = 1;
        owner.submitRegister(param);
    }
}
