package com.brareno.member.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.dialog.PPDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.AreaItem;
import com.brareno.member.api.model.MyArea;

import java.util.List;

/**
 * Picks the area: a district (list depth 1), then a county of it (depth 2, by the district's code).
 * Starts from the member's area; the callback gets the saved area.
 */
public class PPProfileAreaDialog extends PPDialog {

    private static final int DEPTH_DISTRICT = 1;
    private static final int DEPTH_COUNTY = 2;

    private final MyArea myArea;
    private final PPCallback<MyArea> callback;

    private Spinner spDistrict;
    private Spinner spCounty;

    public PPProfileAreaDialog(Context context, MyArea myArea, PPCallback<MyArea> callback) {
        super(context);
        this.myArea = myArea;
        this.callback = callback;
        setTitle(R.string.pp_profile_area);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_profile_area;
    }

    @Override
    protected void onCreateView() {
        spDistrict = (Spinner) findViewById(R.id.pp_sp_district);
        spCounty = (Spinner) findViewById(R.id.pp_sp_county);

        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadList(DEPTH_COUNTY, ((AreaItem) parent.getItemAtPosition(position)).getCode(), spCounty,
                        myArea == null ? 0 : myArea.getCountySrl());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadList(DEPTH_DISTRICT, 0, spDistrict, myArea == null ? 0 : myArea.getDistrictSrl());

        findViewById(R.id.pp_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AreaItem district = (AreaItem) spDistrict.getSelectedItem();
                final AreaItem county = (AreaItem) spCounty.getSelectedItem();
                if (district == null || county == null) {
                    return;
                }
                PPCallbackDialog<Boolean> dialog = new PPCallbackDialog<Boolean>(mContext, null) {
                    @Override
                    public void onSuccess(Boolean result) {
                        dismiss();
                        callback.onSuccess(new MyArea(district.getCode(), district.getName(), county.getCode(), county.getName()));
                    }

                    @Override
                    public void onFail(PPException e) {
                        PPMemberError.showErrorDialog(mContext, e);
                    }
                };
                dialog.setTask(PPMemberApi.requestAreaUpdate(district.getCode(), county.getCode(), dialog));
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onFail(new PPCancelException());
            }
        });
    }

    private void loadList(int depth, long code, final Spinner spinner, final long selectedCode) {
        PPCallbackDialog<List<AreaItem>> dialog = new PPCallbackDialog<List<AreaItem>>(mContext, null) {
            @Override
            public void onSuccess(List<AreaItem> items) {
                spinner.setAdapter(new ArrayAdapter<AreaItem>(mContext, android.R.layout.simple_spinner_dropdown_item, items));
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getCode() == selectedCode) {
                        spinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onFail(PPException e) {
                PPMemberError.showErrorDialog(mContext, e);
            }
        };
        dialog.setTask(PPMemberApi.requestAreaList(depth, code, dialog));
    }
}
