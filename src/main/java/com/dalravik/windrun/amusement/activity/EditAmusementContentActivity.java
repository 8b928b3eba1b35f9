/*
 * Lets the user edit one block of text, prefilled from the "content" extra, and hands it back to
 * the caller. Save returns the text under "content" with result code 10001. The back image asks
 * for confirmation before discarding, and every key press is consumed, so these two buttons are
 * the only ways out.
 */
package com.dalravik.windrun.amusement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;

/**
 * 活动内容
 * 
 * 
 */
public class EditAmusementContentActivity extends BaseActivity {

	private EditText et_content;
	private TextView tv_title;
	private ImageView img_back;
	private TextView txt_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editcontent);
		InitStuff();
		// The prefill is skipped when the extra is missing or empty, so the field is left as it
		// was inflated.
		if (getIntent() != null
				&& !TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
			et_content.setText(getIntent().getStringExtra("content"));
		}

		et_content.requestFocus();
	}

	public void InitStuff() {
		et_content = (EditText) findViewById(R.id.et_content);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动详情");

		img_back = (ImageView) findViewById(R.id.img_back);

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingDialogUtills.showConfirmDialog(mContext, "是否放弃编辑?",
						new LoadingDialogUtills.ShowDialogCallBack() {

							@Override
							public void onClickOk() {
								AppUtils.hideKeybord(mContext);
								EditAmusementContentActivity.this.finish();
							}

						});

			}
		});

		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setVisibility(View.VISIBLE);
		txt_more.setText("保存");

		txt_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Both branches put a "content" extra, so the caller always receives the key, as
				// an empty string when nothing was typed.
				if (!TextUtils.isEmpty(et_content.getText().toString())) {
					data.putExtra("content", et_content.getText().toString());
				} else {
					data.putExtra("content", "");
				}

				setResult(10001, data);
				AppUtils.hideKeybord(mContext);
				EditAmusementContentActivity.this.finish();
			}
		});

	}

	/**
	 * Returning true without calling super consumes every key, not only back, so the system back
	 * action never finishes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true; // 将返回键去掉
	}
}
