/*
 * Hosts the subject fragments of tab 1 in a full-screen container and switches between them from a
 * selector overlay opened by the main tab's title. MainTabActivity calls ClickTab1Title on the
 * instance registered in onResume. The overlay's choices carry tags 1 to 5, and onClick hides the
 * shown fragment and adds or shows the chosen one through changeFragment. A choice also sets the
 * shared kaogui_title (choices 1 to 4), MainTab1LianXiActivity.TiMuType (choices 1 and 4) and the
 * title text, which onPause saves and onResume writes back.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.driving_school.R;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.utils.LQUIHelper;

public class MainTab1FragmentActivity extends FragmentActivity implements
		View.OnClickListener, MainTabActivity.MainTabTitleClickEvent {

	/**
	 * Static, so it holds the last chosen subject's rule title for every reader.
	 */
	public static String kaogui_title = "科一考规"; // 考规信息

	/**
	 * Created up front and added in onCreate, so choice 1 only shows it again; the other subjects
	 * are created on their first choice.
	 */
	private MainTab1Item kemu1 = new MainTab1Item(); // 科目1
	private MainTab1Item2 kemu2; // 科目2
	private MainTab1Item3 kemu3; // 科目3
	private MainTab1Item4 kemu4; // 科目4
	private MainTab1Item5 kemu5;
	/**
	 * The selector overlay, inflated on the first title click and afterwards only hidden and
	 * shown.
	 */
	private LinearLayout ll;
	private FragmentManager fragmentManager;
	/**
	 * The fragment last passed to changeFragment, which after a switch is the one shown.
	 */
	private Fragment fragment = null;

	/**
	 * Title text written back in onResume; onPause copies in whatever the shared title shows.
	 */
	private String title = "科目一  ∨";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		FrameLayout fl = new FrameLayout(this);
		// changeFragment adds fragments to this id, so the two must match.
		fl.setId(10010);
		fl.setLayoutParams(params);

		setContentView(fl);

		fragmentManager = getSupportFragmentManager();

		changeFragment(kemu1, 1);
	}

	// ====================== Interface For Title's Click | START
	// ===============================

	@Override
	public void ClickTab1Title() {
		// The first click inflates and attaches the overlay; later clicks only make it visible
		// again.
		if (ll == null)
			showPopupWindow();
		else
			ll.setVisibility(View.VISIBLE);
	}

	// ====================== Interface For Title's Click | END
	// ===============================

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 10086 is the overlay's own id; its tag 100 matches no choice, so a tap on the backdrop
		// only hides the overlay.
		case 10086:
		case R.id.kemuyi:
		case R.id.kemuer:
		case R.id.kemusan:
		case R.id.kemusi:
		case R.id.xinshoushanglu:

			int type = (Integer) v.getTag();
			switch (type) {
			case 1:
				// Hides the shown fragment first; the next call then stores the chosen one in
				// fragment.
				changeFragment(fragment, 2);
				changeFragment(kemu1, 3);
				kaogui_title = "科一考规";
				MainTab1LianXiActivity.TiMuType = 1;

				MainTabActivity.instance.title.setText("科目一  ∨");
				break;
			case 2:
				changeFragment(fragment, 2);
				// A new fragment is added, which shows it; one made before is shown again without
				// being created anew.
				if (kemu2 == null) {
					kemu2 = new MainTab1Item2();
					changeFragment(kemu2, 1);
				} else
					changeFragment(kemu2, 3);
				kaogui_title = "科二考规";

				MainTabActivity.instance.title.setText("科目二  ∨");
				break;
			case 3:
				changeFragment(fragment, 2);
				if (kemu3 == null) {
					kemu3 = new MainTab1Item3();
					changeFragment(kemu3, 1);
				} else
					changeFragment(kemu3, 3);
				kaogui_title = "科三考规";

				MainTabActivity.instance.title.setText("科目三  ∨");
				break;
			case 4:
				changeFragment(fragment, 2);
				if (kemu4 == null) {
					kemu4 = new MainTab1Item4();
					changeFragment(kemu4, 1);
				} else
					changeFragment(kemu4, 3);
				kaogui_title = "科四考规";
				MainTab1LianXiActivity.TiMuType = 4;

				MainTabActivity.instance.title.setText("科目四  ∨");
				break;

			case 5:
				changeFragment(fragment, 2);
				if (kemu5 == null) {
					kemu5 = new MainTab1Item5(this);
					changeFragment(kemu5, 1);
				} else
					changeFragment(kemu5, 3);
				MainTabActivity.instance.title.setText("新手上路  ∨");
				break;
			}
			// Every choice, and a tap on the backdrop, closes the overlay.
			ll.setVisibility(View.GONE);
			break;

		case R.id.tab1_sequence_practice: // 模拟考试 | 顺序练习
			// These buttons only log. Tag 1 is the first row (练习), tag 2 the second.
			type = (Integer) v.getTag();

			if (type == 1){
				LQUIHelper.println("---->顺序练习");
			}else{
				LQUIHelper.println("---->模拟考试"); 
			}
			
			break;
		case R.id.tab1_random_review: // 考试记录 | 随机练习
			type = (Integer) v.getTag();

			if (type == 1){
				LQUIHelper.println("---->随机练习");
			}else{
				LQUIHelper.println("---->考试记录");
			}
			
			break;
		case R.id.tab1_conundrum_gongke: // VIP保过 | 难题攻克
			type = (Integer) v.getTag();

			if (type == 1){
				LQUIHelper.println("---->难题攻克");
			}else{
				LQUIHelper.println("---->VIP保过");
			}
			
			break;
		case R.id.tab1_zhuanxiang_practice: // 专项练习 | 成绩排行
			type = (Integer) v.getTag();

			if (type == 1){
				LQUIHelper.println("---->专项练习");
			}else{
				LQUIHelper.println("---->成绩排行");
			}
			
			break;
		case R.id.tab1_easy_wrong_collection: // 易错题集 | 考前许愿
			type = (Integer) v.getTag();

			if (type == 1){
				LQUIHelper.println("---->易错题集");
			}else{
				LQUIHelper.println("---->考前许愿");
			}
			
			break;
		}
	}

	// ====================== 增加TitleClick Popup Window | 开始
	// =================================
	private void showPopupWindow() {
		ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.main_tab1_header_select, null);
		// Id 10086 and tag 100 send a tap on the overlay itself into onClick's selector case,
		// which closes it.
		ll.setId(10086);
		ll.setTag(100);
		ll.setOnClickListener(this);

		int[] Ids = { R.id.kemuyi, R.id.kemuer, R.id.kemusan, R.id.kemusi,
				R.id.xinshoushanglu };

		for (int i = 0; i < Ids.length; i++) {
			TextView choice = (TextView) ll.findViewById(Ids[i]);
			choice.setOnClickListener(this);
			// Tags 1 to 5 follow the order of Ids and are the cases onClick switches on.
			choice.setTag((i + 1));
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Added over the whole content view, on top of the fragment container.
		this.addContentView(ll, params);
	}

	// ====================== 增加TitleClick Popup Window | 结束 =================================

	// ====================== 切换Fragment 开始
	// ====================================

	public void changeFragment(Fragment fragment, int status) {

		// Stored before committing, even for a hide, so the next switch hides this one.
		this.fragment = fragment;

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (status) {
		case 1:
			fragmentTransaction.add(10010, fragment);
			break;
		case 2:
			fragmentTransaction.hide(fragment);
			break;
		case 3:
			fragmentTransaction.show(fragment);
			break;
		}

		// Each call commits its own transaction; a status other than 1 to 3 commits an empty one.
		fragmentTransaction.commit();
	}

	// ====================== 切换Fragment 结束
	// ====================================

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and clearing in onPause means only a resumed instance receives title
		// clicks.
		MainTabActivity.instance.setInterface(this);

		MainTabActivity.instance.title.setText(title);
		MainTabActivity.instance.user_right.setBackground(null);
		System.err.println("MainTab1FragmentActivity---->onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the title, which onClick may have changed, so onResume shows it again.
		title = MainTabActivity.instance.title.getText().toString();
		MainTabActivity.instance.setInterface(null);
		System.err.println("MainTab1FragmentActivity---->onPause()");
	}
}
