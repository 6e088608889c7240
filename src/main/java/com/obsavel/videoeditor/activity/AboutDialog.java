/*
 * Shows a dialog with the app name and version in one text view and a fixed about text in another,
 * closed by its OK button. The constructor inflates the layout and stores the context before
 * populateVersionInfo runs, because that method needs both findViewById and the context field.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.tool.BaseDialog;

public class AboutDialog extends BaseDialog {

	private android.content.Context context;

	public AboutDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.about_activity);
		// Must be assigned before populateVersionInfo is called on the next line, since that
		// method reads this field.
		this.context = context;
		populateVersionInfo();

		// ok button
		((Button) findViewById(R.id.bt_dialog_ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AboutDialog.this.cancel();
					}
				});
	}

	public void populateVersionInfo() {
		try {
			PackageInfo mPackInfo = context.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			
			TextView tv1 = (TextView) findViewById(R.id.about_tx1);
			TextView tv3 = (TextView) findViewById(R.id.about_tx3);
			// The title is the app name, a space, then versionName; if the package lookup throws,
			// neither text view is set.
			tv1.setText(((context.getResources().getString(R.string.app_name)) + " " + mPackInfo.versionName));
			tv3.setText(context.getResources().getString(R.string.about_content));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}
