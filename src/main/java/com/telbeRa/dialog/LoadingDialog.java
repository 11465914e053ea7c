/*
 * Shows a loading dialog that cannot be cancelled: onCreate sets the layout and starts an
 * animation on its image, and onStop cancels that animation.
 */
package com.telbeRa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telbeRa.R;

public class LoadingDialog extends Dialog {
	


	private Animation anim;
	Context context;
	
	public LoadingDialog(Context context) {
	
		super(context, R.style.loadingDialog);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_loading);
		
		setCancelable(false);
		startAnim();
	}

	/**
	 * Loads the animation with the context given to the constructor; onStop relies on anim having
	 * been set here by onCreate.
	 */
	private void startAnim() {
		
		ImageView img = (ImageView) findViewById(R.id.dialogLoading_img);
		anim = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
		img.setAnimation(anim);
		anim.start();
	}

	@Override
	protected void onStop() {
		
		anim.cancel();
		super.onStop();
	}

	
}
