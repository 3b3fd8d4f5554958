/*
 * Draws one date cell of a month calendar as a custom View: a background that changes with the
 * press state, the centred date text, a border, an optional bottom flag line and an optional drop
 * icon. Callers set text, colours and flags through setters, and onDraw reads all of them on each
 * pass to pick colours and stroke widths. init builds the paints and a StateListDrawable whose
 * default-state GradientDrawable is kept in a field so setFirstDateEnable can recolour it.
 * onMeasure reports a 100-pixel size unless the parent fixes or limits it.
 */
package com.zalnetec.yili.widget.caldroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalnetec.yili.R;
import com.zalnetec.yili.util.CommonUtil;

/**
 * 日历月份里具体日期的控件
 */
public class DateCell extends View {
	
	private static final String TAG = "DateCell";
	
	/**默认边框颜色*/
	private static final int STROKE_COLOR = Color.parseColor("#afadae");
	
	/**默认背景颜色*/
	private static final int BG_COLOR = Color.parseColor("#f3f3f3");
	
	/**点击时的背景颜色*/
	private static final int PRESS_COLOR = Color.parseColor("#8bcee8");
	
	/**起始日期的背景颜色*/
	private static final int START_COLOR = Color.parseColor("#7bbbd4");

	/**
	 * Starting colour of mFlagLineColor, so the flag line paint begins with it.
	 */
	private static final int FLAG_LINE_COLOR = Color.parseColor("#e34882");

	/**预测生理期的背景颜色*/
	private static final int PREDICT_COLOR = Color.parseColor("#6c54b4");

	/**预测排卵期的背景颜色*/
	private static final int PERIOD_OF_OVULATION_COLOR = Color.parseColor("#6f57b7");

	/**日期文字的颜色*/
	private static final int DATE_TEXT_COLOR = Color.parseColor("#e64d86");

	/**当天日期的边颜色*/
	private static final int TODAY_STROKE_COLOR = Color.parseColor("#e64d86");
	/**
	 * Text colour onDraw uses for the first-date cell instead of mTextColor.
	 */
	private static final int white = Color.parseColor("#ffffff");

	/**边框颜色*/
	private int mStrokeColor = STROKE_COLOR;
	/**背景颜色*/
	private int mBgColor = BG_COLOR;
	/**点击时的背景颜色*/
	private int mPressColor = PRESS_COLOR;
	/**起始日期的背景颜色*/
	private int mStartColor = START_COLOR;
	/**生理期的背景颜色*/
	private int mMensesColor = FLAG_LINE_COLOR;
	/**预测生理期的背景颜色*/
	private int mPredictColor = PREDICT_COLOR;
	/**预测排卵期的背景颜色*/
	private int mPeriod_of_ovulation_Color = PERIOD_OF_OVULATION_COLOR;
	/**文本颜色*/
	private int mTextColor = DATE_TEXT_COLOR;
	/**当天日期的边颜色*/
	private static final int mTodayStrokeColor = TODAY_STROKE_COLOR;

	/**生理期之间旗标线的颜色*/
	private int mFlagLineColor = FLAG_LINE_COLOR;

	private int disbl= Color.parseColor("#a9a9a9");
	
	/**文本大小*/
	private int mTextSize = 15;
	
	/**文本距离底部的距离*/
	private int mTextPaddingTop = 3;
	
	/**边框的画笔的粗细*/
	private int mStrokeWidth = 1;
	
	/**当天日期边框的画笔的粗细*/
	private int mTodayStrockWidth = 2;

	/**旗标线的宽度*/
	private int mFalgLineHeight = 2;

	/**
	 * Offset of the drop icon from the cell's top-left corner; onDraw multiplies it by mRatio when
	 * the icon is scaled.
	 */
	private int mDropPadding = 4;

	/**文本*/
	private String mDate = "1";
	
	/**边框*/
	private Rect mStrokeRect;
	
	/**背景区域*/
	private Rect mBgRect;
	
	/**背景*/
	private Drawable mBackground = null;
	
	/**
	 * Starts true so the first onDraw sets the background bounds; onSizeChanged sets it again.
	 */
	private boolean mBGSizeChanged = true;
	
	/**边框的画笔*/
	private Paint mStrokePaint;
	
	/**文本的画笔*/
	private Paint mTextPaint;

	/**生理期和排卵期旗标线的画笔*/
	private Paint mFlagLintPaint;

	/**初始化背景为StateListDrawable的颜色渐变*/
	private GradientDrawable mNormalDrawable;

	/**生理期滴滴图标*/
	private Bitmap mDropBitmap;

	private Paint mBitmapPaint;

	/**缩放后的滴滴图标*/
	private Bitmap mScaleDropBitmap;

	/**生理期滴滴缩放比例**/
	float mRatio = 0.0F;
	
	/**
	 * Size onMeasure reports when the parent gives no limit, and the cap it uses under AT_MOST.
	 */
	private int desiredWidth = 100;
	private int desiredHeight = 100;
	/**
	 * When true, onDraw uses white text and draws the drop icon, and setFirstDateEnable switches
	 * the default background to START_COLOR.
	 */
	private boolean isFristDate = false;
	private boolean isEnableFlagLine = false;
	/**
	 * When true, onDraw draws the border with the today colour and width.
	 */
	private boolean isEnableToday = false;
	
	/**
	 * Only this constructor calls init; the one-argument constructor reaches it by delegation.
	 */
	public DateCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DateCell(Context context) {
		this(context, null);
	}
	
	/**
	 * Replaces the field defaults with values from CommonUtil.dip2px, so the numbers in the field
	 * initializers last only until here; the paints are built after this because they read these
	 * sizes.
	 */
	private void init() {
		// 初始化文本
		mTextSize = CommonUtil.dip2px(getContext(), 14);
		mTextPaddingTop = CommonUtil.dip2px(getContext(), 1);
		// 初始化外边线
		mStrokeWidth = CommonUtil.dip2px(getContext(), 1);
		mTodayStrockWidth = CommonUtil.dip2px(getContext(), 3);
		mFalgLineHeight = CommonUtil.dip2px(getContext(), 3);
		mDropPadding = CommonUtil.dip2px(getContext(), 4);
		
		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(mStrokeWidth);
		mStrokePaint.setColor(mStrokeColor);
		
		mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With centre alignment, the x passed to drawText is the middle of the text, so onDraw can
		// pass width / 2.
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(mTextColor);

		// 初始化生理期和排卵期之间的旗标线画笔
		mFlagLintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The flag line is drawn with drawLine, so its thickness comes from the stroke width.
		mFlagLintPaint.setStyle(Paint.Style.STROKE);
		mFlagLintPaint.setStrokeWidth(mFalgLineHeight);
		mFlagLintPaint.setColor(mFlagLineColor);


		mBgRect = new Rect();
		mStrokeRect = new Rect();
		// 初始化滴滴图标
		// This cast requires the resource to be a BitmapDrawable; otherwise it throws
		// ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.blood2_icon);
		mDropBitmap = bd.getBitmap();
		
		initStateListDrawable();
	}
	
	/**
	 * A StateListDrawable uses the first entry whose states match, and the empty state set matches
	 * any state, so it has to be added last or the pressed, focused and selected entries would
	 * never show.
	 */
	private void initStateListDrawable() {
		StateListDrawable statelistDrawable = new StateListDrawable();
		statelistDrawable.addState(new int[] { android.R.attr.state_pressed }, createPressedDrawable(mPressColor));
		statelistDrawable.addState(new int[] { android.R.attr.state_focused }, createPressedDrawable(mPressColor));
		statelistDrawable.addState(new int[] { android.R.attr.state_selected }, createPressedDrawable(mPressColor));
		// Kept in a field so setFirstDateEnable can recolour the default state without rebuilding
		// the list.
		mNormalDrawable = (GradientDrawable) createNormalDrawable(mBgColor);
		statelistDrawable.addState(new int[] { }, mNormalDrawable);
		mBackground = statelistDrawable;
		// The callback lets mBackground ask this view to redraw; verifyDrawable accepts those
		// requests.
		mBackground.setCallback(this);
		// The background is drawn by onDraw from mBackground, not by the view itself, so the
		// view's own background is cleared.
		setBackgroundDrawable(null);
	}
	
	private Drawable createPressedDrawable(int colorPressed) {
		GradientDrawable drawablePressed = new GradientDrawable();
		drawablePressed.setColor(colorPressed);
		return drawablePressed;
	}
	
	private Drawable createNormalDrawable(int colorNormal) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(colorNormal);
		return drawable;
	}

	/**
	 * mBackground is not the view's own background, so the view's pressed, focused and selected
	 * state is copied into it here before the state list picks a drawable.
	 */
	@Override
	protected void drawableStateChanged() {
		Drawable d = mBackground;
		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}
	
	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this check, redraw requests coming from mBackground would be ignored.
		return who == mBackground || super.verifyDrawable(who);
	}
	
	/**
	 * This and the other plain setters only store the value and do not call invalidate; the change
	 * shows on the next draw.
	 */
	public void setText(String date) {
		mDate = date;
	}
	
	//设置日期文字大小
	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public void setTextColor(int color){
		mTextColor = color;
	}
	
	/**
	 *  设置第一个日期不同的颜色
	 * @param enable 是否启用
	 */
	public void setFirstDateEnable(boolean enable) {
		// Only the default-state drawable is recoloured, so pressed, focused and selected states
		// keep the press colour.
		isFristDate = enable;
		if(isFristDate) {
			mNormalDrawable.setColor(START_COLOR);
		} else {
			mNormalDrawable.setColor(BG_COLOR);
		}
		mBackground.invalidateSelf();
		invalidate();
	}
	
	/**
	 * 设置旗标线是否启用
	 * 
	 * @param enable
	 */
	public void setFlagLineEnable(boolean enable) {
		isEnableFlagLine = enable;
	}

	/**
	 * 设置旗标线颜色
	 * 
	 * @param color
	 */
	public void setFlagLineColor(int color) {
		mFlagLineColor = color;
	}

	public void setFlagLineHeight(int height) {
		mFalgLineHeight = height;
	}

	/**
	 * 设置普通日期边框的宽度
	 * 
	 * @param width
	 */
	public void setStrokeWidth(int width) {
		mStrokeWidth = width;
	}

	/**
	 * 设置今天日期边框的宽度
	 * 
	 * @param width
	 */
	public void setTodayStrockWidth(int width) {
		mTodayStrockWidth = width;
	}
	
	/**
	 * 设置是否是当天
	 * 
	 * @param enable
	 */
	public void setTodayEnable(boolean enable) {
		isEnableToday = enable;
	}

	/**
	 * 设置生理期日期小圆点的缩放比例
	 * 
	 * @param ratio
	 */
	public void setDorpScale(float ratio) {
		// A ratio of 0 or less draws the icon at its own size; a scaled copy is built on the first
		// draw with a positive ratio and reused after that.
		mRatio = ratio;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Makes the next onDraw resize the background to the new size.
		mBGSizeChanged = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Draw text
		if (isFristDate) {
			mTextPaint.setColor(white);
		} else {
			mTextPaint.setColor(mTextColor);
		}
		
		if (mBackground != null) {
			// The flag is set at the start and on each size change and cleared here, so the bounds
			// follow the cell's size.
			if (mBGSizeChanged) {
				mBackground.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
				mBGSizeChanged = false;
			}
			
			// The OR is zero only when both scroll offsets are zero; otherwise the canvas is
			// shifted by the scroll offset for the background and shifted back, so the text and
			// border that follow use the unshifted canvas.
			if ((getScrollX() | getScrollY()) == 0) {
				mBackground.draw(canvas);
			} else {
				canvas.translate(getScrollX(), getScrollY());
				mBackground.draw(canvas);
				canvas.translate(-getScrollX(), -getScrollY());
			}
		}
		mTextPaint.setTextSize(mTextSize);
		Rect textBounds = new Rect();
		mTextPaint.getTextBounds(mDate, 0, mDate.length(), textBounds);
		// Text bounds are measured from the baseline, so bottom is the part below it. For bounds
		// from -21 to 0 the integer sum gives (0 + 21) / 2 = 10, and the baseline goes 10 pixels
		// below centre plus the padding, which roughly centres the glyphs.
		float textHeight = (textBounds.bottom + textBounds.height())/2;
		canvas.drawText(mDate, width / 2 , height / 2 + textHeight + mTextPaddingTop, mTextPaint);
		
		if (isEnableToday) {
			mStrokePaint.setStrokeWidth(mTodayStrockWidth);
			mStrokePaint.setColor(mTodayStrokeColor);
		} else {
			mStrokePaint.setStrokeWidth(mStrokeWidth);
			mStrokePaint.setColor(mStrokeColor);
		}
		
		// The border spans the whole cell; a stroke is centred on the rectangle's edges, so half
		// of each edge's width lies outside the view's bounds.
		mStrokeRect.left = 0;
		mStrokeRect.top = 0;
		mStrokeRect.right = width;
		mStrokeRect.bottom = height;
		canvas.drawRect(mStrokeRect, mStrokePaint);

		if (isEnableFlagLine) { //画生理期之间的旗标线
			mFlagLintPaint.setColor(mFlagLineColor);
			mFlagLintPaint.setStrokeWidth(mFalgLineHeight);
			// The line runs along the bottom edge at y = height, so only the upper half of its
			// stroke lies inside the cell.
			canvas.drawLine(0, height,
					width , height,
					mFlagLintPaint); // 下边旗标线
		}

		if(isFristDate && mDropBitmap != null) {
			if (mRatio > 0.0) {
				if (mScaleDropBitmap == null) {
					Matrix matrix = new Matrix();
					matrix.postScale(mRatio, mRatio);
					mScaleDropBitmap = Bitmap.createBitmap(mDropBitmap, 0, 0, mDropBitmap.getWidth(), mDropBitmap.getHeight(), matrix, true);
				}
				// The padding is scaled with the icon; with a padding of 8 pixels and a ratio of
				// 0.5, the icon is drawn at (4, 4).
				canvas.drawBitmap(mScaleDropBitmap, mDropPadding * mRatio, mDropPadding * mRatio, mBitmapPaint);
			} else {
				canvas.drawBitmap(mDropBitmap, mDropPadding, mDropPadding,
						mBitmapPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The result of super is replaced by the setMeasuredDimension call below, which onMeasure
		// has to make.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// For each side, EXACTLY takes the given size, AT_MOST takes the smaller of 100 and the
		// limit (a limit of 80 gives 80), and UNSPECIFIED takes 100.
		int width;
		int height;

		//Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			//Must be this size
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			//Can't be bigger than...
			width = Math.min(desiredWidth, widthSize);
		} else {
			//Be whatever you want
			width = desiredWidth;
		}

		//Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			//Must be this size
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			//Can't be bigger than...
			height = Math.min(desiredHeight, heightSize);
		} else {
			//Be whatever you want
			height = desiredHeight;
		}

		//MUST CALL THIS
		setMeasuredDimension(width, height);
	}

}
