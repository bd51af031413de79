package com.brareno.base.fragment;

import android.os.Bundle;
import android.view.View;

import com.brareno.R;

/**
 * Web page screen with its own close control (view pp_web_close) instead of a title bar. The
 * close control asks isBackPressed first, like the back key, and then closes the screen.
 */
public class PPWebCloseFragment extends PPWebFragment {

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_web_close;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.pp_web_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBackPressed()) {
                        finish();
                    }
                }
            });
        }
    }
}
