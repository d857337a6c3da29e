/*
 * Coupon entry box: its scan button opens ActChargeQRcode with back_target 1, and the scanned code
 * comes back through disMsg, which writes it into edt_code.
 */
package com.elvario.charge.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvario.charge.R;
import com.elvario.charge.act.charge.connect.ActChargeQRcode;
import com.elvario.charge.fragment.BaseFragment;

/**
 * Coupon entry: the code is typed, or scanned by ActChargeQRcode in coupon mode, which sends it here as
 * message type 0.
 */
public class FragRechargeCoupon extends BaseFragment {

	private EditText edt_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_recharge_coupon, container, false);
		// disMsg writes to this field, so a message must not arrive before onCreateView has set
		// it.
		edt_code = view.findViewById(R.id.edt_code);
		view.findViewById(R.id.btn_scan_coupon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActChargeQRcode.class);
				intent.putExtra("back_target", 1);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void disMsg(int type, Object obj) {
		// Other message types are ignored; obj must not be null, because toString is called on it.
		if (type == 0) {
			edt_code.setText(obj.toString());
		}
	}
}
