/*
 * Gives a non-cancelable dialog whose only content is an animated image taken from the loader
 * layout. Both static show methods build the dialog, start the animation, display it and return it
 * already visible, so callers keep the reference to dismiss or cancel it later.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.prilanor.rocketagentapp.R;

public class RocketLoader extends AlertDialog {

    public RocketLoader(Context context, int theme) {
        super(context, theme);
    }

    public static RocketLoader show(Context context){

        RocketLoader pd = new RocketLoader(context, R.style.AppTheme_DialogStyle);
        pd.setTitle("");
        pd.setMessage("");
        // Neither Back nor a tap outside closes the dialog, so it stays until code dismisses or
        // cancels it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        // The cast requires the ImageView in the loader layout to hold an AnimationDrawable.
        // Otherwise a ClassCastException is thrown here.
        ImageView loaderView = (ImageView) ((LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loader, null);
        ((AnimationDrawable)loaderView.getDrawable()).start();
        pd.setView(loaderView);
        // The dialog is already visible when it is returned.
        pd.show();

        return pd;

    }

    public static RocketLoader show(Context context, String msg){

        // This builds and shows the dialog exactly as the one-argument form does.
        RocketLoader pd = new RocketLoader(context, R.style.AppTheme_DialogStyle);
        pd.setTitle("");
        pd.setMessage("");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        ImageView loaderView = (ImageView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loader, null);
        ((AnimationDrawable)loaderView.getDrawable()).start();
        pd.setView(loaderView);

        pd.show();

        return pd;

    }
}
