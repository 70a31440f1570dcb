/*
 * Builds and immediately shows a progress dialog whose content is put together in code. A spinner
 * sits on the left, and a vertical column with a title and a message sits on the right, over a
 * drawable background. The shorter show overloads default cancelable to false and the cancel
 * listener to null, and all of them end in the six-argument version. That version returns the
 * dialog already visible, so the caller keeps it to dismiss it later. Text sizes scale with the
 * screen width through calWidth, but the margins do not.
 */
package knp.link.cover.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import knp.link.cover.R;

public class CustomProgressDialog extends Dialog {
StaticData mData = StaticData.GetInstance();
	public CustomProgressDialog(Context context) {
		// The style given to the Dialog constructor sets the window appearance for every instance.
		super(context, R.style.CustomProgressTheme);
	}
	
	public static CustomProgressDialog show(Context context,
			CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}
	
	public static CustomProgressDialog show(Context context,
			CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static CustomProgressDialog show(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static CustomProgressDialog show(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// With cancelable false the back key does not dismiss the dialog; a null listener means
		// nothing runs on cancel.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		// 전체 레이아웃을 만든다.
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 배경 이미지
		mainLayout.setBackgroundResource(R.drawable.progress_bg);
		
		// 진행바 뷰를 만들고, 전체 레이아웃에 넣는다.
		LinearLayout.LayoutParams loadingPrm = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, so unlike the text sizes they do not scale with the screen.
		loadingPrm.leftMargin = 45;
		loadingPrm.topMargin = 35;
		loadingPrm.bottomMargin = 35;
		loadingPrm.rightMargin = 30;
		
		
		ProgressBar loadingImage = new ProgressBar(context);
		loadingImage.setLayoutParams(loadingPrm);
		mainLayout.addView(loadingImage);

		// 텍스트 영역 구성
		LinearLayout.LayoutParams tvLpm = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		tvLpm.rightMargin = 40;
		
		LinearLayout subLayout = new LinearLayout(context);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		subLayout.setLayoutParams(tvLpm);
		// The column is FILL_PARENT in height, so vertical centering places title and message
		// level with the spinner.
		subLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainLayout.addView(subLayout);
		
		// title 구성
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView txt = new TextView(context);
		txt.setText(title);
		//폰트사이즈
		txt.setLayoutParams(txtParam);
		// Sized for a 720-pixel-wide screen: 35 px there, and 52 px on a 1080-pixel screen.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(context, 35));
		txt.setTextColor(0xFF389485);
		subLayout.addView(txt);
		
		// message 구성
		LinearLayout.LayoutParams txtParam1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParam1.rightMargin = 40;
		TextView txt1 = new TextView(context);
		txt1.setText(message);
		//폰트사이즈
		txt1.setLayoutParams(txtParam1);
		// The message is 30 at 720 px width, e.g. 45 px at 1080 px, so it stays smaller than the
		// title.
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(context, 30));
		txt1.setTextColor(0xFF8B8B8B);
		subLayout.addView(txt1);

		// Dialog에 추가
		dialog.addContentView(mainLayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Dialog 올리기
		dialog.show();

		// show() has already been called, so the returned dialog is on screen.
		return dialog;
	}

	/**
	 * Scales a size designed for a 720-pixel-wide screen by the actual width. Multiplying before
	 * dividing keeps precision, and integer division truncates: 35 on a 480-pixel screen gives
	 * 16800/720 = 23.
	 */
	private static int calWidth(Context context, int getwidth) { // 디바이스 해상도에 따라
  
  int screenDP = context.getResources().getDisplayMetrics().widthPixels;
  getwidth = (screenDP * getwidth) / 720; 

  return getwidth;
  
}
	
}
