/*
 * Inflates the fragment header layout into itself and sets its title from
 * AuthType.currentAuthType. All four constructors call initView, so the title is read once at
 * construction, and a later change of auth type does not update a view that already exists.
 */
package com.cydanex.idcardauth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanex.idcardauth.R;
import com.cydanex.idcardauth.base.AuthType;

public class TopFragmentView extends LinearLayout {
    public TopFragmentView(Context context) {
        super(context);
        initView(context);
    }

    public TopFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TopFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopFragmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    void initView(Context context) {
        // With this view as root, the layout is attached as a child, and the returned view is this
        // layout itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_fragment_top, this);
        TextView titleTV = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        // -1：快速认证流程
        if(AuthType.currentAuthType == AuthType.QUICK_AUTH) {
            // Any value other than QUICK_AUTH, including LIVE_DETECT, gets the live detect title.
            titleTV.setText(context.getString(R.string.title_quick_auth));
        } else {
            titleTV.setText(context.getString(R.string.title_live_detect));
        }
    }
}
