/*
 * Builds the app's main menu. restoreState inflates app_act_main, looks up eight tiles and
 * registers this activity as the one click listener for all of them. onClick then picks a
 * destination by comparing the clicked view against the stored tile fields. The replacement tile
 * is shown only if the device is online when the state is restored. The second products tile
 * checks login state first and opens either the projects page or the login page.
 */
package de.zentedor.dehoust.app.general.ui.activity;

import android.view.View;

import app.article.ActivityDocument;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.ui.dcsettings.LoginPage;
import de.zentedor.dehoust.app.connect.ui.dcsettings.ProjectsPage;
import de.zentedor.dehoust.app.questionnaire.QuestionnaireActivity;
import de.zentedor.dehoust.app.replacement.ui.ReplacementPhotoFragment;
import de.zentedor.dehoust.app.connect.DcLoginManager;
import de.zentedor.dehoust.app.file.open.NetworkChecker;
import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.dehoust.app.scan.ui.QrHistoryFragment;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.systembar.SystemBarTint;

public final class UiMainpageActivity extends BaseActivity implements View.OnClickListener {
	private View productsView;
	private View newsView;
	private View replacementView;
	private View contactView;
	private View planningToolsView;
	private View productsView2;
	private View planningToolsView2;
	private View qrScanView;

	@Override
	protected final SystemBarTint createSystemBarConfig() {
		// The status bar colour is cleared and the navigation bar colour is set to null, so
		// neither bar gets its own tint from this screen.
		final SystemBarTint ret = new SystemBarTint();
		ret.getStatusBarColors().clearColor();
		ret.getNavigationBarColors().setColor(null);
		return ret;
	}

	@Override
	protected final void restoreState(final ActivityDocument savedState) {
		super.restoreState(savedState);

		// The layout must be set before the findViewById calls, or every tile lookup would find
		// nothing and the tiles would get no click handler.
		setContentView(R.layout.app_act_main);
		productsView = findViewById(R.id.rlMainpageProducts);
		newsView = findViewById(R.id.rlMainpageNews);
		replacementView = findViewById(R.id.rlMainpageReplacement);
		contactView = findViewById(R.id.rlMainpageContact);
		planningToolsView = findViewById(R.id.rlMainpagePlanningTools);
		productsView2 = findViewById(R.id.rlMainpageProducts2);
		planningToolsView2 = findViewByIdCast(R.id.rlMainpagePlanningTools2);
		qrScanView = findViewById(R.id.rlMainpageQrScan);

		ViewUtils.setOnClickAll(this, productsView, newsView, replacementView, contactView, planningToolsView, productsView2, planningToolsView2, qrScanView);
		// Connectivity is checked only here, so the tile keeps this visibility until the state is
		// restored again.
		ViewUtils.setVisible(replacementView, NetworkChecker.isOnline(this));
	}

	@Override
	public final void onClick(final View view) {
		// Tiles are matched by object identity, so this works only after restoreState has filled
		// the fields; clicks from any other view fall through every branch and do nothing.
		if (view == productsView) {
			RecyclerListSubpage.startProducts(this);
		} else if (view == newsView) {
			RecyclerListSubpage.startNews(this);
		} else if (view == contactView) {
			RecyclerListSubpage.startContact(this);
		} else if (view == replacementView) {
			ReplacementPhotoFragment.launch(this);
		} else if (view == planningToolsView) {
			RecyclerListSubpage.startPlanningTools(this);
		} else if (view == productsView2) {
			final DcLoginManager cm = DcLoginManager.getInstance(this);
			// With authorization the projects page opens with both flags false; without it the
			// user is sent to the login page instead.
			if (cm.isAuthorized(this)) {
				ProjectsPage.open(this, false, false);
			} else {
				LoginPage.open(this);
			}
		} else if (view == planningToolsView2) {
			QuestionnaireActivity.start(this);
		} else if (view == qrScanView) {
			QrHistoryFragment.launch(this, false);
		}
	}
}
