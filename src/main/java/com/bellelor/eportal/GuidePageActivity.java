/*
 * Runs a five-page swipeable introduction before MainActivity opens. onCreate measures the screen
 * once in initMathRate, then initView inflates and resizes every page, wires the ViewPager, the
 * dot row and the go-to-main button, and starts the first page's animations. Each page view is
 * inflated once and kept in its mView_N field; the adapter, the onSelect_N entry animations and
 * the onSelectRemove_N resets all reach it through getView. On each page change onPageSelected
 * animates the new page in, hides the old page's animated views so they can animate again later,
 * and moves the enlarged dot. The guide is left through the last page's button or tap target,
 * which replace this activity with MainActivity, or by a double back press.
 */
package com.bellelor.eportal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.smartmobile.utils.DeviceUtil;
import com.bellelor.enterprise.portal.R;

/**
 * Registers itself as the pager's listener in initView; of the three listener callbacks, only
 * onPageSelected does any work.
 */
public class GuidePageActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Indicator row where the child at index i is the dot for page i. It must hold at least five
	 * children, because initView and changeLlPoints index it by page positions 0..4, and
	 * getChildAt returns null past the end, which would make the following calls throw.
	 */
	private LinearLayout llPoints;

	/**
	 * Index of the page shown last. It starts at 0 to match the first page. onPageSelected reads
	 * it to find which page to reset and which dot to shrink, and only then overwrites it.
	 */
	private int previousSelectPosition = 0;

	/**
	 * Window in milliseconds within which a second back press closes the activity.
	 */
	long waitTime = 2000;
	/**
	 * Time of the back press that last showed the toast. It is 0 at start, so the first press
	 * always lands outside the window.
	 */
	long touchTime = 0;

	/**
	 * Screen size class picked by initMathRate from the screen height; each initView_N method
	 * chooses heights and margins per value.
	 */
	public enum ScreenTypeEnum {
		LSMALL, SMALL, NORMAL,
	}

	/**
	 * Display density taken from the resources; it is the dp-to-pixel factor used by both getPX
	 * and getNormalPX.
	 */
	private float scale;
	/**
	 * Extra factor applied only by getPX. It is 1 for the two small classes; for NORMAL it is the
	 * width from DeviceUtil.px2dip divided by 320, so layouts drawn for a 320-wide design grow
	 * with screen width.
	 */
	private float rate;
	/**
	 * Must be set before initView runs; while it is null, none of the screen-type branches in
	 * initView_N match and only their shared adjustments are applied.
	 */
	private ScreenTypeEnum screenType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content layout has to be in place before initView, which looks up the pager, the dot
		// row and the button in it.
		setContentView(R.layout.amt_activity_splash_viewpager);

		// Runs before initView because every getPX call there depends on scale, rate and
		// screenType. Before this call they are 0, 0 and null, and getPX would give (0 + 0.5) * 0
		// = 0 for any input.
		initMathRate();

		initView();
	}

	// 根据屏幕高度(dp)确定屏幕类型和缩放比例
	private void initMathRate() {
		DisplayMetrics dm = new DisplayMetrics();

		// Fills dm with the default display's size in pixels; only width and height are read from
		// it.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int mScreenHeigh = dm.heightPixels;
		// Height thresholds: a px2dip value below 425 is LSMALL, 425 up to 519 is SMALL, and
		// anything else is NORMAL. For example, 480 gives SMALL and 640 gives NORMAL. px2dip is
		// called again in the else-if rather than stored.
		if (DeviceUtil.px2dip(this, mScreenHeigh) < 425) {
			screenType = ScreenTypeEnum.LSMALL;
			rate = 1;
		} else if (DeviceUtil.px2dip(this, mScreenHeigh) < 520) {
			screenType = ScreenTypeEnum.SMALL;
			rate = 1;
		} else {
			screenType = ScreenTypeEnum.NORMAL;
			// Only NORMAL screens scale by width. If px2dip yields 360, then rate = 360 / 320 =
			// 1.125. Wrapping the value in Double makes the division floating point, so 300 gives
			// 0.9375 rather than 0.
			rate = (float) (Double.valueOf(DeviceUtil.px2dip(this,
					mScreenWidth)) / 320);
		}
		// Density comes from the resources' metrics, not from dm filled above.
		scale = this.getResources().getDisplayMetrics().density;

		Log.i("applog", "------rate," + rate);
	}

	/**
	 * Converts a design dp value to pixels and then multiplies by rate, so picture sizes and
	 * positions stretch with width on NORMAL screens. The 0.5 rounding offset is added before rate
	 * is applied, and the cast truncates. Example with dip 50, scale 2, rate 1.125: (100 + 0.5) *
	 * 1.125 = 113.06, giving 113. With rate 1 it returns the same as getNormalPX.
	 */
	private int getPX(int dipValue) {
		return (int) ((dipValue * scale + 0.5f) * rate);
	}

	/**
	 * Plain dp-to-pixel conversion, rounded by adding 0.5 and truncating; 40 dp at scale 1.5 gives
	 * 60.5, then 60. Used for text lines and indicator dots, which keep the same size whatever the
	 * screen width.
	 */
	private int getNormalPX(int dipValue) {
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Cached first page. It is built and resized by initView_1, or inflated bare by getView if
	 * that runs first.
	 */
	View mView_1;

	/**
	 * Inflates page 1 once and overrides sizes for the current screen type. The null guard means
	 * the overrides run only on the first call, and only if getView has not already inflated the
	 * page, since getView inflates without them. Each cast to LinearLayout.LayoutParams or
	 * RelativeLayout.LayoutParams requires that view's parent in amt_activity_1 to be that layout
	 * type; otherwise a ClassCastException is thrown.
	 */
	private void initView_1() {
		if (mView_1 == null) {
			mView_1 = getLayoutInflater().inflate(
					R.layout.amt_activity_1, null);

			View view = mView_1;

			// Only the top block rl_level1 and the two text lines differ by screen type; the
			// picture block after the if-chain is set the same way for all types and scales
			// through getPX.
			if (screenType == ScreenTypeEnum.NORMAL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				// Top block of 50 design dp scaled by rate; with scale 2 and rate 1.125 that is
				// 113 px.
				lp_rl_level1.height = getPX(50);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				// Text uses getNormalPX, so it is not stretched by rate. NORMAL bottom margins are
				// 122 and 92 dp, and each smaller class lowers both by 40 dp: 82/52 for SMALL and
				// 42/12 for LSMALL. Every page uses the same pattern.
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(122);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(92);
				tx_2.setLayoutParams(lp_tx_2);

			} else if (screenType == ScreenTypeEnum.SMALL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				// On SMALL and LSMALL the top block shrinks to 1 dp. Since rate is 1 there, getPX
				// equals getNormalPX and the result is just the density rounded down, for example
				// 2 px at scale 2.
				lp_rl_level1.height = getPX(1);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(82);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(52);
				tx_2.setLayoutParams(lp_tx_2);
			} else if (screenType == ScreenTypeEnum.LSMALL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(1);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(42);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(12);
				tx_2.setLayoutParams(lp_tx_2);
			}

			RelativeLayout rl_level3 = (RelativeLayout) view
					.findViewById(R.id.rl_level3);
			LinearLayout.LayoutParams lp_rl_level3 = (LinearLayout.LayoutParams) rl_level3
					.getLayoutParams();
			// Container sized for the 320 x 300 dp design. On NORMAL its width tracks the screen:
			// a 360-wide screen at scale 2 gives (640 + 0.5) * 1.125 = 720 px, the full 720-px
			// width.
			lp_rl_level3.width = getPX(320);// 320
			lp_rl_level3.height = getPX(300);
			rl_level3.setLayoutParams(lp_rl_level3);

			// 调整 channel7
			ImageButton ib_channel7 = (ImageButton) view
					.findViewById(R.id.ib_channel7);
			RelativeLayout.LayoutParams lp_ib_channel7 = (RelativeLayout.LayoutParams) ib_channel7
					.getLayoutParams();
			// Button sizes and margins go through the same getPX factor as the container, so their
			// proportions to it hold on every screen class.
			lp_ib_channel7.width = getPX(94);// 94
			lp_ib_channel7.height = getPX(125);// 125
			lp_ib_channel7.topMargin = getPX(157);// 157
			lp_ib_channel7.leftMargin = getPX(112);// 112
			ib_channel7.setLayoutParams(lp_ib_channel7);

			// 调整 channel1
			ImageButton ib_channel1 = (ImageButton) view
					.findViewById(R.id.ib_channel1);
			RelativeLayout.LayoutParams lp_ib_channel1 = (RelativeLayout.LayoutParams) ib_channel1
					.getLayoutParams();
			lp_ib_channel1.width = getPX(129);// 129
			lp_ib_channel1.height = getPX(146);// 146
			lp_ib_channel1.topMargin = getPX(40);
			lp_ib_channel1.leftMargin = getPX(24);
			ib_channel1.setLayoutParams(lp_ib_channel1);

			// 调整 channel2

			ImageButton ib_channel2 = (ImageButton) view
					.findViewById(R.id.ib_channel2);
			RelativeLayout.LayoutParams lp_ib_channel2 = (RelativeLayout.LayoutParams) ib_channel2
					.getLayoutParams();
			lp_ib_channel2.width = getPX(125);// 125
			lp_ib_channel2.height = getPX(109);// 109
			lp_ib_channel2.topMargin = getPX(92);
			lp_ib_channel2.leftMargin = getPX(180);
			ib_channel2.setLayoutParams(lp_ib_channel2);

			// 调整 channel6
			ImageButton ib_channel6 = (ImageButton) view
					.findViewById(R.id.ib_channel6);
			RelativeLayout.LayoutParams lp_ib_channel6 = (RelativeLayout.LayoutParams) ib_channel6
					.getLayoutParams();
			lp_ib_channel6.width = getPX(106);// 106
			lp_ib_channel6.height = getPX(94);// 94
			lp_ib_channel6.topMargin = getPX(206);// 206
			lp_ib_channel6.leftMargin = getPX(22);// 22
			ib_channel6.setLayoutParams(lp_ib_channel6);

		}
	}
	
	/**
	 * Cached second page; it has the same lifecycle as mView_1.
	 */
	View mView_2;

	/**
	 * Same pattern as initView_1, for amt_activity_2. rl_level1 is 70 dp on NORMAL and 20 dp on
	 * the two smaller classes, the text margins follow the shared per-type values, and the 320 x
	 * 300 container and three buttons get fixed design sizes. These buttons get only a top margin,
	 * so their horizontal placement comes from the layout file.
	 */
	private void initView_2() {
		if (mView_2 == null) {
			mView_2 = getLayoutInflater().inflate(
					R.layout.amt_activity_2, null);

			View view = mView_2;

			if (screenType == ScreenTypeEnum.NORMAL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(70);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(122);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(92);
				tx_2.setLayoutParams(lp_tx_2);

			} else if (screenType == ScreenTypeEnum.SMALL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(20);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(82);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(52);
				tx_2.setLayoutParams(lp_tx_2);
			} else if (screenType == ScreenTypeEnum.LSMALL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(20);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(42);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(12);
				tx_2.setLayoutParams(lp_tx_2);
			}

			RelativeLayout rl_level3 = (RelativeLayout) view
					.findViewById(R.id.rl_level3);
			LinearLayout.LayoutParams lp_rl_level3 = (LinearLayout.LayoutParams) rl_level3
					.getLayoutParams();
			lp_rl_level3.width = getPX(320);// 320
			lp_rl_level3.height = getPX(300);
			rl_level3.setLayoutParams(lp_rl_level3);

			// 调整 channel1
			ImageButton ib_channel1 = (ImageButton) view
					.findViewById(R.id.ib_channel1);
			RelativeLayout.LayoutParams lp_ib_channel1 = (RelativeLayout.LayoutParams) ib_channel1
					.getLayoutParams();
			// The three buttons stack: channel1 at top 1 dp, channel2 at 93 dp (where channel1's
			// 93-dp height ends), and channel6 at 185 dp.
			lp_ib_channel1.width = getPX(267);
			lp_ib_channel1.height = getPX(93);
			lp_ib_channel1.topMargin = getPX(1);
			ib_channel1.setLayoutParams(lp_ib_channel1);

			// 调整 channel2

			ImageButton ib_channel2 = (ImageButton) view
					.findViewById(R.id.ib_channel2);
			RelativeLayout.LayoutParams lp_ib_channel2 = (RelativeLayout.LayoutParams) ib_channel2
					.getLayoutParams();
			lp_ib_channel2.width = getPX(268);// 268
			lp_ib_channel2.height = getPX(93);
			lp_ib_channel2.topMargin = getPX(93);
			ib_channel2.setLayoutParams(lp_ib_channel2);

			// 调整 channel6
			ImageButton ib_channel6 = (ImageButton) view
					.findViewById(R.id.ib_channel6);
			RelativeLayout.LayoutParams lp_ib_channel6 = (RelativeLayout.LayoutParams) ib_channel6
					.getLayoutParams();
			lp_ib_channel6.width = getPX(263);
			lp_ib_channel6.height = getPX(112);
			lp_ib_channel6.topMargin = getPX(185);
			ib_channel6.setLayoutParams(lp_ib_channel6);

		}
	}


	/**
	 * Cached third page; it has the same lifecycle as mView_1.
	 */
	View mView_3;

	/**
	 * Page 3 has no rl_level1 override; instead the whole picture block differs by type. NORMAL
	 * uses a 350-dp-tall container with the design positions. SMALL and LSMALL use a 300-dp
	 * container and move every button's top margin up by 50 dp, for example channel6 from 193 to
	 * 143. The SMALL and LSMALL branches match except for the text margins.
	 */
	private void initView_3() {
		if (mView_3 == null) {
			mView_3 = getLayoutInflater().inflate(
					R.layout.amt_activity_3, null);

			// view and mView_3 are the same object, so the lookups below mixing both names find
			// the same children.
			View view = mView_3;

			if (screenType == ScreenTypeEnum.NORMAL) {
                // 调整在一屏
				RelativeLayout rl_level3 = (RelativeLayout) mView_3
						.findViewById(R.id.rl_level3);
				LinearLayout.LayoutParams lp_rl_level3 = (LinearLayout.LayoutParams) rl_level3
						.getLayoutParams();
				lp_rl_level3.width = getPX(320);// 320
				lp_rl_level3.height = getPX(350);
				rl_level3.setLayoutParams(lp_rl_level3);

				// 调整 channel6
				ImageButton ib_channel6 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel6);
				RelativeLayout.LayoutParams lp_ib_channel6 = (RelativeLayout.LayoutParams) ib_channel6
						.getLayoutParams();
				lp_ib_channel6.width = getPX(288);
				lp_ib_channel6.height = getPX(168);
				lp_ib_channel6.topMargin = getPX(193);// 193
				ib_channel6.setLayoutParams(lp_ib_channel6);

				// 调整小楼 channel3
				ImageButton ib_channel3 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel3);
				RelativeLayout.LayoutParams lp_ib_channel3 = (RelativeLayout.LayoutParams) ib_channel3
						.getLayoutParams();
				lp_ib_channel3.width = getPX(32);// 32
				lp_ib_channel3.height = getPX(40);// 40
				lp_ib_channel3.topMargin = getPX(189);// 189
				lp_ib_channel3.leftMargin = getPX(68);// 68
				ib_channel3.setLayoutParams(lp_ib_channel3);
				// 调整小楼channel4
				ImageButton ib_channel4 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel4);
				RelativeLayout.LayoutParams lp_ib_channel4 = (RelativeLayout.LayoutParams) ib_channel4
						.getLayoutParams();
				lp_ib_channel4.width = getPX(42);// 42
				lp_ib_channel4.height = getPX(51);// 51
				lp_ib_channel4.topMargin = getPX(180);// 180
				lp_ib_channel4.leftMargin = getPX(221);// 221
				ib_channel4.setLayoutParams(lp_ib_channel4);
				// 调整小楼 channel5
				ImageButton ib_channel5 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel5);
				RelativeLayout.LayoutParams lp_ib_channel5 = (RelativeLayout.LayoutParams) ib_channel5
						.getLayoutParams();
				lp_ib_channel5.width = getPX(43);// 43
				lp_ib_channel5.height = getPX(37);// 37
				lp_ib_channel5.topMargin = getPX(144);// 144
				lp_ib_channel5.leftMargin = getPX(240);// 240
				ib_channel5.setLayoutParams(lp_ib_channel5);
				// 调整小楼 channel1
				ImageButton ib_channel1 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel1);
				RelativeLayout.LayoutParams lp_ib_channel1 = (RelativeLayout.LayoutParams) ib_channel1
						.getLayoutParams();
				lp_ib_channel1.width = getPX(105);// 105
				lp_ib_channel1.height = getPX(55);// 55
				lp_ib_channel1.topMargin = getPX(112);// 112
				lp_ib_channel1.leftMargin = getPX(130);// 130
				ib_channel1.setLayoutParams(lp_ib_channel1);
				// channel2 --84*98
				ImageButton ib_channel2 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel2);
				RelativeLayout.LayoutParams lp_ib_channel2 = (RelativeLayout.LayoutParams) ib_channel2
						.getLayoutParams();
				lp_ib_channel2.width = getPX(84);// 84
				lp_ib_channel2.height = getPX(98);// 98
				lp_ib_channel2.topMargin = getPX(172);// 172
				lp_ib_channel2.leftMargin = getPX(117);// 117
				ib_channel2.setLayoutParams(lp_ib_channel2);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(122);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(92);
				tx_2.setLayoutParams(lp_tx_2);

			} else if (screenType == ScreenTypeEnum.SMALL) {
				// 调整情况1
				RelativeLayout rl_level3 = (RelativeLayout) view
						.findViewById(R.id.rl_level3);
				// 300 dp instead of NORMAL's 350. The 50 dp removed here is the same amount
				// subtracted from every button's top margin in this branch.
				LinearLayout.LayoutParams lp_rl_level3 = (LinearLayout.LayoutParams) rl_level3
						.getLayoutParams();
				lp_rl_level3.width = getPX(320);// 320
				lp_rl_level3.height = getPX(300);
				rl_level3.setLayoutParams(lp_rl_level3);

				// 调整 channel6
				ImageButton ib_channel6 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel6);
				RelativeLayout.LayoutParams lp_ib_channel6 = (RelativeLayout.LayoutParams) ib_channel6
						.getLayoutParams();
				lp_ib_channel6.width = getPX(288);
				lp_ib_channel6.height = getPX(168);
				lp_ib_channel6.topMargin = getPX(143);// 193-50
				ib_channel6.setLayoutParams(lp_ib_channel6);

				// 调整小楼 channel3
				ImageButton ib_channel3 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel3);
				RelativeLayout.LayoutParams lp_ib_channel3 = (RelativeLayout.LayoutParams) ib_channel3
						.getLayoutParams();
				lp_ib_channel3.width = getPX(32);// 32
				lp_ib_channel3.height = getPX(40);// 40
				lp_ib_channel3.topMargin = getPX(139);// 189-50
				lp_ib_channel3.leftMargin = getPX(68);// 68
				ib_channel3.setLayoutParams(lp_ib_channel3);
				// 调整小楼channel4
				ImageButton ib_channel4 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel4);
				RelativeLayout.LayoutParams lp_ib_channel4 = (RelativeLayout.LayoutParams) ib_channel4
						.getLayoutParams();
				lp_ib_channel4.width = getPX(42);// 42
				lp_ib_channel4.height = getPX(51);// 51
				lp_ib_channel4.topMargin = getPX(180 - 50);
				lp_ib_channel4.leftMargin = getPX(221);// 221
				ib_channel4.setLayoutParams(lp_ib_channel4);
				// 调整小楼 channel5
				ImageButton ib_channel5 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel5);
				RelativeLayout.LayoutParams lp_ib_channel5 = (RelativeLayout.LayoutParams) ib_channel5
						.getLayoutParams();
				lp_ib_channel5.width = getPX(43);// 43
				lp_ib_channel5.height = getPX(37);// 37
				lp_ib_channel5.topMargin = getPX(144 - 50);// 144-50
				lp_ib_channel5.leftMargin = getPX(240);// 240
				ib_channel5.setLayoutParams(lp_ib_channel5);
				// 调整小楼 channel1
				ImageButton ib_channel1 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel1);
				RelativeLayout.LayoutParams lp_ib_channel1 = (RelativeLayout.LayoutParams) ib_channel1
						.getLayoutParams();
				lp_ib_channel1.width = getPX(105);// 105
				lp_ib_channel1.height = getPX(55);// 55
				lp_ib_channel1.topMargin = getPX(112 - 50);// 112-50
				lp_ib_channel1.leftMargin = getPX(130);// 130
				ib_channel1.setLayoutParams(lp_ib_channel1);
				// channel2 --84*98
				ImageButton ib_channel2 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel2);
				RelativeLayout.LayoutParams lp_ib_channel2 = (RelativeLayout.LayoutParams) ib_channel2
						.getLayoutParams();
				lp_ib_channel2.width = getPX(84);// 84
				lp_ib_channel2.height = getPX(98);// 98
				lp_ib_channel2.topMargin = getPX(172 - 50);// 172-50
				lp_ib_channel2.leftMargin = getPX(117);// 117
				ib_channel2.setLayoutParams(lp_ib_channel2);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(82);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(52);
				tx_2.setLayoutParams(lp_tx_2);
			} else if (screenType == ScreenTypeEnum.LSMALL) {
				// 调整情况1
				RelativeLayout rl_level3 = (RelativeLayout) view
						.findViewById(R.id.rl_level3);
				LinearLayout.LayoutParams lp_rl_level3 = (LinearLayout.LayoutParams) rl_level3
						.getLayoutParams();
				lp_rl_level3.width = getPX(320);// 320
				lp_rl_level3.height = getPX(300);
				rl_level3.setLayoutParams(lp_rl_level3);

				// 调整 channel6
				ImageButton ib_channel6 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel6);
				RelativeLayout.LayoutParams lp_ib_channel6 = (RelativeLayout.LayoutParams) ib_channel6
						.getLayoutParams();
				lp_ib_channel6.width = getPX(288);
				lp_ib_channel6.height = getPX(168);
				lp_ib_channel6.topMargin = getPX(143);// 193-50
				ib_channel6.setLayoutParams(lp_ib_channel6);

				// 调整小楼 channel3
				ImageButton ib_channel3 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel3);
				RelativeLayout.LayoutParams lp_ib_channel3 = (RelativeLayout.LayoutParams) ib_channel3
						.getLayoutParams();
				lp_ib_channel3.width = getPX(32);// 32
				lp_ib_channel3.height = getPX(40);// 40
				lp_ib_channel3.topMargin = getPX(139);// 189-50
				lp_ib_channel3.leftMargin = getPX(68);// 68
				ib_channel3.setLayoutParams(lp_ib_channel3);
				// 调整小楼channel4
				ImageButton ib_channel4 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel4);
				RelativeLayout.LayoutParams lp_ib_channel4 = (RelativeLayout.LayoutParams) ib_channel4
						.getLayoutParams();
				lp_ib_channel4.width = getPX(42);// 42
				lp_ib_channel4.height = getPX(51);// 51
				lp_ib_channel4.topMargin = getPX(180 - 50);
				lp_ib_channel4.leftMargin = getPX(221);// 221
				ib_channel4.setLayoutParams(lp_ib_channel4);
				// 调整小楼 channel5
				ImageButton ib_channel5 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel5);
				RelativeLayout.LayoutParams lp_ib_channel5 = (RelativeLayout.LayoutParams) ib_channel5
						.getLayoutParams();
				lp_ib_channel5.width = getPX(43);// 43
				lp_ib_channel5.height = getPX(37);// 37
				lp_ib_channel5.topMargin = getPX(144 - 50);// 144-50
				lp_ib_channel5.leftMargin = getPX(240);// 240
				ib_channel5.setLayoutParams(lp_ib_channel5);
				// 调整小楼 channel1
				ImageButton ib_channel1 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel1);
				RelativeLayout.LayoutParams lp_ib_channel1 = (RelativeLayout.LayoutParams) ib_channel1
						.getLayoutParams();
				lp_ib_channel1.width = getPX(105);// 105
				lp_ib_channel1.height = getPX(55);// 55
				lp_ib_channel1.topMargin = getPX(112 - 50);// 112-50
				lp_ib_channel1.leftMargin = getPX(130);// 130
				ib_channel1.setLayoutParams(lp_ib_channel1);
				// channel2 --84*98
				ImageButton ib_channel2 = (ImageButton) mView_3
						.findViewById(R.id.ib_channel2);
				RelativeLayout.LayoutParams lp_ib_channel2 = (RelativeLayout.LayoutParams) ib_channel2
						.getLayoutParams();
				lp_ib_channel2.width = getPX(84);// 84
				lp_ib_channel2.height = getPX(98);// 98
				lp_ib_channel2.topMargin = getPX(172 - 50);// 172-50
				lp_ib_channel2.leftMargin = getPX(117);// 117
				ib_channel2.setLayoutParams(lp_ib_channel2);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(42);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(12);
				tx_2.setLayoutParams(lp_tx_2);
			}
		}
	}


	/**
	 * Cached fourth page; it has the same lifecycle as mView_1.
	 */
	View mView_4;

	/**
	 * Follows the initView_1 pattern for amt_activity_4. rl_level1 is 100 dp on NORMAL and 50 dp
	 * on the smaller classes. A 320 x 300 container holds a full-width 320 x 305 channel6 at top
	 * 25, and a 221 x 125 channel2 at left 95, top 102.
	 */
	private void initView_4() {
		if (mView_4 == null) {
			mView_4 = getLayoutInflater().inflate(
					R.layout.amt_activity_4, null);

			View view = mView_4;

			if (screenType == ScreenTypeEnum.NORMAL) {

				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(100);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(122);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(92);
				tx_2.setLayoutParams(lp_tx_2);

			} else if (screenType == ScreenTypeEnum.SMALL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(50);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(82);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(52);
				tx_2.setLayoutParams(lp_tx_2);
			} else if (screenType == ScreenTypeEnum.LSMALL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(50);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(42);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(12);
				tx_2.setLayoutParams(lp_tx_2);
			}

			RelativeLayout rl_level3 = (RelativeLayout) view
					.findViewById(R.id.rl_level3);
			LinearLayout.LayoutParams lp_rl_level3 = (LinearLayout.LayoutParams) rl_level3
					.getLayoutParams();
			lp_rl_level3.width = getPX(320);// 320
			lp_rl_level3.height = getPX(300);
			rl_level3.setLayoutParams(lp_rl_level3);

			// 调整大楼 channel6
			ImageButton ib_channel6 = (ImageButton) view
					.findViewById(R.id.ib_channel6);
			RelativeLayout.LayoutParams lp_ib_channel6 = (RelativeLayout.LayoutParams) ib_channel6
					.getLayoutParams();
			lp_ib_channel6.width = getPX(320);// 320
			lp_ib_channel6.height = getPX(305);// 305
			lp_ib_channel6.topMargin = getPX(25);// 25
			ib_channel6.setLayoutParams(lp_ib_channel6);

			// 调整小楼 channel2
			ImageButton ib_channel2 = (ImageButton) view
					.findViewById(R.id.ib_channel2);
			RelativeLayout.LayoutParams lp_ib_channel2 = (RelativeLayout.LayoutParams) ib_channel2
					.getLayoutParams();
			lp_ib_channel2.width = getPX(221);// 221
			lp_ib_channel2.height = getPX(125);// 125
			lp_ib_channel2.topMargin = getPX(102);// 102
			lp_ib_channel2.leftMargin = getPX(95);// 95
			ib_channel2.setLayoutParams(lp_ib_channel2);
		}
	}

	/**
	 * Cached last page; it has the same lifecycle as mView_1.
	 */
	View mView_5;

	/**
	 * Last page. rl_level1 is 60 dp on NORMAL and 10 dp otherwise, the container is 320 x 325, and
	 * five buttons are placed; channel2 and channel3 use right margins instead of left. Unlike the
	 * other pages, it also turns rl_level4 into a tap target that leaves the guide.
	 */
	private void initView_5() {
		if (mView_5 == null) {
			mView_5 = getLayoutInflater().inflate(
					R.layout.amt_activity_5, null);

			View view = mView_5;

			if (screenType == ScreenTypeEnum.NORMAL) {

				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(60);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(122);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(92);
				tx_2.setLayoutParams(lp_tx_2);

			} else if (screenType == ScreenTypeEnum.SMALL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(10);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(82);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(52);
				tx_2.setLayoutParams(lp_tx_2);
			} else if (screenType == ScreenTypeEnum.LSMALL) {
				// 调整情况1
				RelativeLayout rl_level1 = (RelativeLayout) view
						.findViewById(R.id.rl_level1);
				LinearLayout.LayoutParams lp_rl_level1 = (LinearLayout.LayoutParams) rl_level1
						.getLayoutParams();
				lp_rl_level1.height = getPX(10);
				rl_level1.setLayoutParams(lp_rl_level1);

				TextView tx_1 = (TextView) view.findViewById(R.id.tx_1);
				RelativeLayout.LayoutParams lp_tx_1 = (RelativeLayout.LayoutParams) tx_1
						.getLayoutParams();
				lp_tx_1.height = getNormalPX(40);
				lp_tx_1.bottomMargin = getNormalPX(42);
				tx_1.setLayoutParams(lp_tx_1);

				TextView tx_2 = (TextView) view.findViewById(R.id.tx_2);
				RelativeLayout.LayoutParams lp_tx_2 = (RelativeLayout.LayoutParams) tx_2
						.getLayoutParams();
				lp_tx_2.height = getNormalPX(30);
				lp_tx_2.bottomMargin = getNormalPX(12);
				tx_2.setLayoutParams(lp_tx_2);
			}

			RelativeLayout rl_level3 = (RelativeLayout) view
					.findViewById(R.id.rl_level3);
			LinearLayout.LayoutParams lp_rl_level3 = (LinearLayout.LayoutParams) rl_level3
					.getLayoutParams();
			lp_rl_level3.width = getPX(320);// 320
			lp_rl_level3.height = getPX(325);// 325
			rl_level3.setLayoutParams(lp_rl_level3);

			// 调整公寓 channel7
			ImageButton ib_channel7 = (ImageButton) view
					.findViewById(R.id.ib_channel7);
			RelativeLayout.LayoutParams lp_ib_channel7 = (RelativeLayout.LayoutParams) ib_channel7
					.getLayoutParams();
			lp_ib_channel7.width = getPX(221);// 221
			lp_ib_channel7.height = getPX(176);// 176
			lp_ib_channel7.topMargin = getPX(117);// 117
			ib_channel7.setLayoutParams(lp_ib_channel7);

			// 调整公寓 channel1
			ImageButton ib_channel1 = (ImageButton) view
					.findViewById(R.id.ib_channel1);
			RelativeLayout.LayoutParams lp_ib_channel1 = (RelativeLayout.LayoutParams) ib_channel1
					.getLayoutParams();
			lp_ib_channel1.width = getPX(91);// 91
			lp_ib_channel1.height = getPX(94);// 94
			lp_ib_channel1.topMargin = getPX(67);// 67
			lp_ib_channel1.leftMargin = getPX(9);// 9
			ib_channel1.setLayoutParams(lp_ib_channel1);

			// 调整公寓 channel2
			ImageButton ib_channel2 = (ImageButton) view
					.findViewById(R.id.ib_channel2);
			RelativeLayout.LayoutParams lp_ib_channel2 = (RelativeLayout.LayoutParams) ib_channel2
					.getLayoutParams();
			lp_ib_channel2.width = getPX(104);// 104
			lp_ib_channel2.height = getPX(96);// 96
			lp_ib_channel2.topMargin = getPX(62);// 62
			lp_ib_channel2.rightMargin = getPX(5);
			ib_channel2.setLayoutParams(lp_ib_channel2);

			// 调整公寓 channel3
			ImageButton ib_channel3 = (ImageButton) view
					.findViewById(R.id.ib_channel3);
			RelativeLayout.LayoutParams lp_ib_channel3 = (RelativeLayout.LayoutParams) ib_channel3
					.getLayoutParams();
			lp_ib_channel3.width = getPX(104);// 104
			lp_ib_channel3.height = getPX(94);// 94
			lp_ib_channel3.topMargin = getPX(225);// 225
			lp_ib_channel3.rightMargin = getPX(6);
			ib_channel3.setLayoutParams(lp_ib_channel3);

			// 调整公寓 channel6
			ImageButton ib_channel6 = (ImageButton) view
					.findViewById(R.id.ib_channel6);
			RelativeLayout.LayoutParams lp_ib_channel6 = (RelativeLayout.LayoutParams) ib_channel6
					.getLayoutParams();
			lp_ib_channel6.width = getPX(124);
			lp_ib_channel6.height = getPX(94);
			lp_ib_channel6.topMargin = getPX(224);
			lp_ib_channel6.leftMargin = getPX(16);
			ib_channel6.setLayoutParams(lp_ib_channel6);

			RelativeLayout rl_level4 = (RelativeLayout) view
					.findViewById(R.id.rl_level4);
			// The listener is attached inside the null guard. If getView had inflated this page
			// before initView_5 ran, the guard would skip this code and rl_level4 would have no
			// listener.
			rl_level4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same exit path as bt_gomain.
					gotoMain();
				}
			});
		}
	}


	/**
	 * Builds all five pages first, so their screen-specific sizes are applied before the adapter's
	 * getView calls could inflate bare copies. It then wires the pager, dots and button, and shows
	 * page 1's entry animations.
	 */
	public void initView() {

		initView_1();
		initView_2();
		initView_3();
		initView_4();
		initView_5();

		// These ids must exist in amt_activity_splash_viewpager; otherwise findViewById returns
		// null and the calls below throw.
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);

		bt_gomain = (Button) findViewById(R.id.bt_gomain);
		bt_gomain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转之后就完成了
				gotoMain();
			}
		});
		// 默认隐藏
		bt_gomain.setVisibility(View.INVISIBLE);

		// The adapter hands out the cached page views, so pages keep their sizes and visibility
		// when the pager detaches and re-adds them.
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		// Page changes are routed to onPageSelected below.
		mViewPager.setOnPageChangeListener(this);

		// Marks dot 0 as current. Only enabled state is set here, not the 10-dp size
		// changeLlPoints gives later selections, so the first dot keeps its layout-file size until
		// the user swipes.
		llPoints.getChildAt(previousSelectPosition).setEnabled(true);

		// previousSelectPosition is still 0 here, so the pager starts on the first page; the
		// onSelect_1 call after this starts that page's animations.
		mViewPager.setCurrentItem(previousSelectPosition);
        
		//第一次需要执行方法
		onSelect_1();
	}

	/**
	 * Scroll state and offsets are ignored; all work happens when a new page is selected.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Handles a page change in four steps: start the new page's entry animations, hide the
	 * previous page's animated views, resize the dots, and record the new position. The remove
	 * step and changeLlPoints both read previousSelectPosition, so it is overwritten last. Because
	 * the remove step runs after the show step, the two must refer to different pages, or the
	 * views just shown would be hidden.
	 */
	@Override
	public void onPageSelected(int position) {
		// 添加上一状态去除方法
		if (position == 0) {
			// 第1页
			onSelect_1();
		} else if (position == 1) {
			// 第2页
			onSelect_2();
		} else if (position == 2) {
			// 第3页
			onSelect_3();
		}else if (position == 3) {
			// 第4页
			onSelect_4();
		}else if (position == 4) {
			// 第5页
			onSelect_5();
		}
		

		// Example: swiping from index 1 to index 2 calls onSelect_3, then onSelectRemove_2, then
		// changeLlPoints(2) while previousSelectPosition is still 1, and finally stores 2.
		if (previousSelectPosition == 0) {
			onSelectRemove_1();
		} else if (previousSelectPosition == 1) {
			onSelectRemove_2();
		} else if (previousSelectPosition == 2) {
			onSelectRemove_3();
		}else if (previousSelectPosition == 3) {
			onSelectRemove_4();
		}else if (previousSelectPosition == 4) {
			onSelectRemove_5();
		}

		changeLlPoints(position);

		previousSelectPosition = position;
	}

	/**
	 * Shrinks the previous dot to 8 dp and disables it, then grows the dot at position to 10 dp
	 * and enables it; at scale 2 that is 16 px and 20 px. It uses getNormalPX, so the dots ignore
	 * rate. It relies on previousSelectPosition not yet being updated.
	 */
	private void changeLlPoints(int position) {
		// 对上一状态去除
		View view_1 = llPoints.getChildAt(previousSelectPosition);
		LinearLayout.LayoutParams lp_view_1 = (LinearLayout.LayoutParams) view_1
				.getLayoutParams();
		lp_view_1.width = getNormalPX(8);
		lp_view_1.height = getNormalPX(8);
		view_1.setLayoutParams(lp_view_1);
        view_1.setEnabled(false);
		// 对当前状态进行设置
		View view_2 = llPoints.getChildAt(position);
		LinearLayout.LayoutParams lp_view_2 = (LinearLayout.LayoutParams) view_2
				.getLayoutParams();
		lp_view_2.width = getNormalPX(10);
		lp_view_2.height = getNormalPX(10);
		view_2.setLayoutParams(lp_view_2);
		view_2.setEnabled(true);

	}
	
	/**
	 * Serves the five cached page views. instantiateItem returns the view itself as the page key,
	 * so isViewFromObject is a plain identity check.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		// 获得页的总数
		public int getCount() {
			return getViewCount();
		}

		// 判断是否由对象生成界面
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 销毁position位置的界面
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the cached view but keeps it in its field, so the next instantiateItem for
			// this position re-adds the same view with its sizes and current visibility. A view
			// can have only one parent, so it must be removed here before it is added again.
			container.removeView(getView(position));
		}

		// 创建position位置的界面
		public Object instantiateItem(ViewGroup container, int position) {
			// getView is called twice but returns the same cached instance both times.
			container.addView(getView(position));
			return getView(position);
		}
	}

	/**
	 * Fixed page count. It must agree with the five cases in getView, the dots in ll_points and
	 * the branches in onPageSelected.
	 */
	private Integer getViewCount(){
		return 5;
	}
	
	/**
	 * Returns the cached view for position, inflating it on demand if the matching initView_N has
	 * not run. A view inflated here lacks the screen-specific sizes. Any position outside 0..4
	 * falls to the default and returns page 1's view.
	 */
	private View getView(int position) {
		View mView = null;
		switch (position) {
		case 0:
			if (mView_1 == null) {
				mView_1 = getLayoutInflater().inflate(
						R.layout.amt_activity_1, null);
			}
			mView = mView_1;
			break;
		case 1:
			if (mView_2 == null) {
				mView_2 = getLayoutInflater().inflate(
						R.layout.amt_activity_2, null);
			}
			mView = mView_2;
			break;
		case 2:
			if (mView_3 == null) {
				mView_3 = getLayoutInflater().inflate(
						R.layout.amt_activity_3, null);
			}
			mView = mView_3;
			break;
		case 3:
			if (mView_4 == null) {
				mView_4 = getLayoutInflater().inflate(
						R.layout.amt_activity_4, null);
			}
			mView = mView_4;
			break;
		case 4:
			if (mView_5 == null) {
				mView_5 = getLayoutInflater().inflate(
						R.layout.amt_activity_5, null);
			}
			mView = mView_5;
			break;

		default:
			if (mView_1 == null) {
				mView_1 = getLayoutInflater().inflate(
						R.layout.amt_activity_1, null);
			}
			mView = mView_1;
			break;
		}
		return mView;
	}

	/**
	 * Entry for page 1. Both text lines appear at once without animation, while the four buttons
	 * each start their own animation from amt_1_animation_1..4 and become visible. It also hides
	 * the go-to-main button. It is called from initView for the first display and from
	 * onPageSelected afterwards.
	 */
	private void onSelect_1() {
		View mView = getView(0);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		tx_1.setVisibility(View.VISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		tx_2.setVisibility(View.VISIBLE);

		ImageButton ib_channel7 = (ImageButton) mView
				.findViewById(R.id.ib_channel7);
		// loadAnimation builds a new Animation on every call, so revisiting the page replays each
		// animation from the start.
		Animation anim_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_1_animation_1);
		ib_channel7.startAnimation(anim_1);
		ib_channel7.setVisibility(View.VISIBLE);

		ImageButton ib_channel1 = (ImageButton) mView
				.findViewById(R.id.ib_channel1);
		Animation anim_2 = AnimationUtils.loadAnimation(this,
				R.anim.amt_1_animation_2);
		ib_channel1.startAnimation(anim_2);
		ib_channel1.setVisibility(View.VISIBLE);

		ImageButton ib_channel2 = (ImageButton) mView
				.findViewById(R.id.ib_channel2);
		Animation anim_3 = AnimationUtils.loadAnimation(this,
				R.anim.amt_1_animation_3);
		ib_channel2.startAnimation(anim_3);
		ib_channel2.setVisibility(View.VISIBLE);

		ImageButton ib_channel6 = (ImageButton) mView
				.findViewById(R.id.ib_channel6);
		Animation anim_4 = AnimationUtils.loadAnimation(this,
				R.anim.amt_1_animation_4);
		ib_channel6.startAnimation(anim_4);
		ib_channel6.setVisibility(View.VISIBLE);

		bt_gomain.setVisibility(View.INVISIBLE);
	}

	/**
	 * Page 2 animates its text lines with amt_2_animation_1 and _2, the same resources pages 3 to
	 * 5 use. It then animates the whole rl_level3 block as one unit, rather than the buttons
	 * inside it.
	 */
	private void onSelect_2() {
		View mView = getView(1);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		Animation anim_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_1);
		tx_1.startAnimation(anim_1);
		tx_1.setVisibility(View.VISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		Animation anim_2 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_2);
		tx_2.startAnimation(anim_2);
		tx_2.setVisibility(View.VISIBLE);

		// 调整第3帧
		RelativeLayout rl_level3 = (RelativeLayout) mView
				.findViewById(R.id.rl_level3);
		Animation anim_3 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_3);
		rl_level3.startAnimation(anim_3);
		rl_level3.setVisibility(View.VISIBLE);

		// Hides the go-to-main button again in case the user has come back from the last page.
		bt_gomain.setVisibility(View.INVISIBLE);
	}
    
	/**
	 * Starts six button animations but loads only four Animation objects: channel3 and channel4
	 * share one instance, and channel1 and channel5 share another, so each pair moves on the same
	 * timeline.
	 */
	private void onSelect_3() {
		View mView = getView(2);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		Animation anim_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_1);
		tx_1.startAnimation(anim_1);
		tx_1.setVisibility(View.VISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		Animation anim_2 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_2);
		tx_2.startAnimation(anim_2);
		tx_2.setVisibility(View.VISIBLE);

		// 调整第6帧

		ImageButton ib_channel6 = (ImageButton) mView
				.findViewById(R.id.ib_channel6);
		Animation anim_1_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_3_animation_1);
		ib_channel6.startAnimation(anim_1_1);
		ib_channel6.setVisibility(View.VISIBLE);

		ImageButton ib_channel2 = (ImageButton) mView
				.findViewById(R.id.ib_channel2);
		Animation anim_2_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_3_animation_2);
		ib_channel2.startAnimation(anim_2_1);
		ib_channel2.setVisibility(View.VISIBLE);

		ImageButton ib_channel3 = (ImageButton) mView
				.findViewById(R.id.ib_channel3);
		Animation anim_3_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_3_animation_3);
		ib_channel3.startAnimation(anim_3_1);
		ib_channel3.setVisibility(View.VISIBLE);

		ImageButton ib_channel4 = (ImageButton) mView
				.findViewById(R.id.ib_channel4);
		// Reuses anim_3_1 from channel3 instead of loading a second copy, which keeps the two
		// buttons in step.
		ib_channel4.startAnimation(anim_3_1);
		ib_channel4.setVisibility(View.VISIBLE);

		Animation anim_4_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_3_animation_4);
		ImageButton ib_channel1 = (ImageButton) mView
				.findViewById(R.id.ib_channel1);
		ib_channel1.startAnimation(anim_4_1);
		ib_channel1.setVisibility(View.VISIBLE);

		ImageButton ib_channel5 = (ImageButton) mView
				.findViewById(R.id.ib_channel5);
		ib_channel5.startAnimation(anim_4_1);
		ib_channel5.setVisibility(View.VISIBLE);

		bt_gomain.setVisibility(View.INVISIBLE);
	}

	/**
	 * Page 4 animates its two text lines and its two buttons, channel6 and channel2, each with its
	 * own animation.
	 */
	private void onSelect_4() {
		View mView = getView(3);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		Animation anim_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_1);
		tx_1.startAnimation(anim_1);
		tx_1.setVisibility(View.VISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		Animation anim_2 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_2);
		tx_2.startAnimation(anim_2);
		tx_2.setVisibility(View.VISIBLE);

		// 调整第6帧

		ImageButton ib_channel6 = (ImageButton) mView
				.findViewById(R.id.ib_channel6);
		Animation anim_1_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_4_animation_1);
		ib_channel6.startAnimation(anim_1_1);
		ib_channel6.setVisibility(View.VISIBLE);

		ImageButton ib_channel2 = (ImageButton) mView
				.findViewById(R.id.ib_channel2);
		Animation anim_2_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_4_animation_2);
		ib_channel2.startAnimation(anim_2_1);
		ib_channel2.setVisibility(View.VISIBLE);
		
		bt_gomain.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Last page. It animates the text lines and five buttons, then shows bt_gomain; onSelect_5 is
	 * the only method that makes that button visible.
	 */
	private void onSelect_5() {
		View mView = getView(4);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		Animation anim_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_1);
		tx_1.startAnimation(anim_1);
		tx_1.setVisibility(View.VISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		Animation anim_2 = AnimationUtils.loadAnimation(this,
				R.anim.amt_2_animation_2);
		tx_2.startAnimation(anim_2);
		tx_2.setVisibility(View.VISIBLE);

		// 调整第7帧
		ImageButton ib_channel7 = (ImageButton) mView
				.findViewById(R.id.ib_channel7);
		Animation anim_1_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_5_animation_1);
		ib_channel7.startAnimation(anim_1_1);
		ib_channel7.setVisibility(View.VISIBLE);

		ImageButton ib_channel1 = (ImageButton) mView
				.findViewById(R.id.ib_channel1);
		Animation anim_2_1 = AnimationUtils.loadAnimation(this,
				R.anim.amt_5_animation_2);
		ib_channel1.startAnimation(anim_2_1);
		ib_channel1.setVisibility(View.VISIBLE);

		ImageButton ib_channel2 = (ImageButton) mView
				.findViewById(R.id.ib_channel2);
		Animation anim_3 = AnimationUtils.loadAnimation(this,
				R.anim.amt_5_animation_3);
		ib_channel2.startAnimation(anim_3);
		ib_channel2.setVisibility(View.VISIBLE);

		ImageButton ib_channel6 = (ImageButton) mView
				.findViewById(R.id.ib_channel6);
		Animation anim_4 = AnimationUtils.loadAnimation(this,
				R.anim.amt_5_animation_4);
		ib_channel6.startAnimation(anim_4);
		ib_channel6.setVisibility(View.VISIBLE);
		
		ImageButton ib_channel3 = (ImageButton) mView
				.findViewById(R.id.ib_channel3);
		Animation anim_5 = AnimationUtils.loadAnimation(this,
				R.anim.amt_5_animation_5);
		ib_channel3.startAnimation(anim_5);
		ib_channel3.setVisibility(View.VISIBLE);
		
		bt_gomain.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets page 1 by hiding the six views onSelect_1 showed, so they start invisible and animate
	 * in again if the page is revisited.
	 */
	private void onSelectRemove_1() {
		View mView = getView(0);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		tx_1.setVisibility(View.INVISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		tx_2.setVisibility(View.INVISIBLE);

		ImageButton ib_channel7 = (ImageButton) mView
				.findViewById(R.id.ib_channel7);
		ib_channel7.setVisibility(View.INVISIBLE);

		ImageButton ib_channel1 = (ImageButton) mView
				.findViewById(R.id.ib_channel1);
		ib_channel1.setVisibility(View.INVISIBLE);

		ImageButton ib_channel2 = (ImageButton) mView
				.findViewById(R.id.ib_channel2);
		ib_channel2.setVisibility(View.INVISIBLE);

		ImageButton ib_channel6 = (ImageButton) mView
				.findViewById(R.id.ib_channel6);
		ib_channel6.setVisibility(View.INVISIBLE);

	}

	/**
	 * Hides page 2's text and the rl_level3 block as a whole, the same block onSelect_2 animates
	 * as one unit.
	 */
	private void onSelectRemove_2() {
		View mView = getView(1);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		tx_1.setVisibility(View.INVISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		tx_2.setVisibility(View.INVISIBLE);

		RelativeLayout rl_level3 = (RelativeLayout) mView
				.findViewById(R.id.rl_level3);
		rl_level3.setVisibility(View.INVISIBLE);

	}

	/**
	 * Hides both text lines and all six buttons of page 3, the same set onSelect_3 makes visible.
	 */
	private void onSelectRemove_3() {
		View mView = getView(2);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		tx_1.setVisibility(View.INVISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		tx_2.setVisibility(View.INVISIBLE);

		ImageButton ib_channel6 = (ImageButton) mView
				.findViewById(R.id.ib_channel6);
		ib_channel6.setVisibility(View.INVISIBLE);

		ImageButton ib_channel3 = (ImageButton) mView
				.findViewById(R.id.ib_channel3);
		ib_channel3.setVisibility(View.INVISIBLE);

		ImageButton ib_channel2 = (ImageButton) mView
				.findViewById(R.id.ib_channel2);
		ib_channel2.setVisibility(View.INVISIBLE);

		ImageButton ib_channel4 = (ImageButton) mView
				.findViewById(R.id.ib_channel4);
		ib_channel4.setVisibility(View.INVISIBLE);

		ImageButton ib_channel1 = (ImageButton) mView
				.findViewById(R.id.ib_channel1);
		ib_channel1.setVisibility(View.INVISIBLE);

		ImageButton ib_channel5 = (ImageButton) mView
				.findViewById(R.id.ib_channel5);
		ib_channel5.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Hides page 4's text lines and its two buttons, matching onSelect_4.
	 */
	private void onSelectRemove_4() {
		View mView = getView(3);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		tx_1.setVisibility(View.INVISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		tx_2.setVisibility(View.INVISIBLE);

		ImageButton ib_channel6 = (ImageButton) mView
				.findViewById(R.id.ib_channel6);
		ib_channel6.setVisibility(View.INVISIBLE);

		ImageButton ib_channel2 = (ImageButton) mView
				.findViewById(R.id.ib_channel2);
		ib_channel2.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hides page 5's text and five buttons. bt_gomain is not touched here; the next onSelect_1 to
	 * onSelect_4 call hides it.
	 */
	private void onSelectRemove_5() {
		View mView = getView(4);
		TextView tx_1 = (TextView) mView.findViewById(R.id.tx_1);
		tx_1.setVisibility(View.INVISIBLE);

		TextView tx_2 = (TextView) mView.findViewById(R.id.tx_2);
		tx_2.setVisibility(View.INVISIBLE);


		ImageButton ib_channel7 = (ImageButton) mView
				.findViewById(R.id.ib_channel7);
		ib_channel7.setVisibility(View.INVISIBLE);

		ImageButton ib_channel1 = (ImageButton) mView
				.findViewById(R.id.ib_channel1);
		ib_channel1.setVisibility(View.INVISIBLE);

		ImageButton ib_channel2 = (ImageButton) mView
				.findViewById(R.id.ib_channel2);
		ib_channel2.setVisibility(View.INVISIBLE);

		ImageButton ib_channel6 = (ImageButton) mView
				.findViewById(R.id.ib_channel6);
		ib_channel6.setVisibility(View.INVISIBLE);
		
		ImageButton ib_channel3 = (ImageButton) mView
				.findViewById(R.id.ib_channel3);
		ib_channel3.setVisibility(View.INVISIBLE);

	}
	

	/**
	 * Adds nothing beyond the framework's own teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Two-press exit. A press at least waitTime after the last counted one shows a toast and
	 * restarts the window; a press within the window finishes the activity. For example, presses
	 * at t and t + 1500 ms close it on the second press, while presses at t and t + 2500 ms show
	 * the toast twice. Since touchTime starts at 0, the first press always shows the toast.
	 */
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();

		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(this, "再按一次退出百胜雇员", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			finish();
		}
	}

	/**
	 * Go-to-main button. It is hidden in initView and by onSelect_1 to onSelect_4, and shown only
	 * by onSelect_5.
	 */
	Button bt_gomain;
	private ViewPager mViewPager;

	/**
	 * Opens MainActivity and finishes this one, so pressing back from the main screen does not
	 * return to the guide. It is reached from bt_gomain and from page 5's rl_level4 tap target.
	 */
	private void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
