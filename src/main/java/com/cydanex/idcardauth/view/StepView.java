/*
 * Shows the steps of the authentication flow. It inflates one of two layouts, chosen by
 * AuthType.currentAuthType, and highlights the current step's icon and label in light blue. mStep
 * comes from a "mStep" XML attribute in the two-argument constructor, defaulting to 1, or from
 * setStep. Each setViews call clears the children and inflates again, so the layout follows the
 * auth type at the time of that call.
 */
package com.cydanex.idcardauth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.AuthType;

public class StepView extends LinearLayout {
    /**
     * Namespace for the custom attributes read straight from the AttributeSet in the two-argument
     * constructor.
     */
    public static final String NAME_SPACE = "http://schemas.android.com/apk/res-auto";
    public static final int COLOR_PURPLE = 0xff850309;
    private Context mContext;
    public int mStep;

    /**
     * The one-, three- and four-argument constructors leave mStep at 0, which highlights no step
     * until setStep is called.
     */
    public StepView(Context context) {
        super(context);
        setViews(context);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStep = attrs.getAttributeIntValue(NAME_SPACE, "mStep", 1);
        setViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StepView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setViews(context);
    }

    /**
     * Rebuilds the whole view with the context stored by the constructor's setViews call.
     */
    public void setStep(int step) {
        mStep = step;
        setViews(mContext);
    }

    public void setViews(Context context) {
        // mContext keeps the last context passed in. setStep depends on a constructor having set
        // it first.
        if (mContext == null || mContext != context) {
            mContext = context;
        }

        // Clearing first keeps repeated calls from stacking one inflated layout on another.
        this.removeAllViews();
        TextView readCardTV;
        TextView shootCardTV;
        TextView liveDetectTV = null;
        TextView authencateTV;
        ImageView readCardIV;
        ImageView shootCardIV;
        ImageView liveDetectIV = null;
        ImageView authencateIV;

        // -2：活体检测流程
        if(AuthType.currentAuthType == AuthType.LIVE_DETECT) {
            LayoutInflater.from(context).inflate(R.layout.view_step_live_detect, this);
            liveDetectTV = (TextView) findViewById(R.id.tv_step_live_detcet);
            liveDetectIV = (ImageView) findViewById(R.id.iv_step_live_detect);
        } else {
            // This layout has no live detect views, so liveDetectTV and liveDetectIV stay null on
            // this path.
            LayoutInflater.from(context).inflate(R.layout.view_step_quick_auth, this);
        }

        // Both layouts share these ids, so the lookups work on either path.
        readCardTV = (TextView) findViewById(R.id.tv_read_card);
        shootCardTV = (TextView) findViewById(R.id.tv_shoot_card);
        authencateTV = (TextView) findViewById(R.id.tv_auth);
        readCardIV = (ImageView) findViewById(R.id.iv_read_card);
        shootCardIV = (ImageView) findViewById(R.id.iv_shoot_card);
        authencateIV = (ImageView) findViewById(R.id.iv_auth);

        // Steps are 1 read card, 2 shoot card, and 3 live detect in the LIVE_DETECT flow or
        // authenticate otherwise. Step 4 is authenticate in the LIVE_DETECT flow only. Other values
        // highlight nothing.
        switch (mStep) {
            case 1:
                readCardIV.setImageResource(R.mipmap.higi_progress_readcard);
                readCardTV.setTextColor(mContext.getResources().getColor(R.color.font_light_blue));
                break;
            case 2:
                shootCardIV.setImageResource(R.mipmap.higi_progress_scan);
                shootCardTV.setTextColor(mContext.getResources().getColor(R.color.font_light_blue));
                break;
            case 3:
                if(AuthType.currentAuthType == AuthType.LIVE_DETECT) {
                    // The live detect views are only looked up in the LIVE_DETECT branch, and the
                    // same condition guards their use here.
                    liveDetectIV.setImageResource(R.mipmap.higi_progress_live_detect);
                    liveDetectTV.setTextColor(mContext.getResources().getColor(R.color.font_light_blue));
                } else {
                    authencateIV.setImageResource(R.mipmap.higi_progress_auth);
                    authencateTV.setTextColor(mContext.getResources().getColor(R.color.font_light_blue));
                }
                break;
            case 4:
                if(AuthType.currentAuthType == AuthType.LIVE_DETECT) {
                    authencateIV.setImageResource(R.mipmap.higi_progress_auth);
                    authencateTV.setTextColor(mContext.getResources().getColor(R.color.font_light_blue));
                } else {
                    //没有第四步
                    Log.d("cydanex", "没有第四步");
                }
                break;
        }

    }
}
