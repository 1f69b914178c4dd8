package com.braririx.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.braririx.android.R;

/**
 * Whenever switching to a new item (calling setCurrentItem), this component fades the current
 * page out and then slides the new one in.
 * An optional callback gets called right after the slide-in animation ends.
 * Touch input is ignored, so items can only be changed programmatically.
 */
public class MaterialDesignViewPager extends ViewPager {
	
	/**
	 * Set for the whole fade-out plus slide-in. Requests made meanwhile are dropped, not queued.
	 */
	private boolean animating;
	private Animation currentAnimation;

	public interface SwitchCallback {
		void onSwitched();
	}

	public MaterialDesignViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Even an explicit false goes through animateToItem, so the same-item and busy checks apply.
	 */
	@Override
	public void setCurrentItem(final int index, final boolean smoothScroll) {
		animateToItem(index, smoothScroll, null);
	}

	//public method
	public void animateToItem(
							 final int position,
							 final boolean animated,
							 final SwitchCallback callback) {
	
		// When the item is already current, or while busy, nothing happens and the callback is not
		// called.
		if (getCurrentItem() == position) return;
		if (animating) return;
		
		animating = true;
		
		// The callback is only ever called on the animated path.
		if (!animated) {
			super.setCurrentItem(position, false);
			animating = false;
			return;
		}

		//cancel previous animation
		if (currentAnimation != null) {
			currentAnimation.cancel();
		}
		
		//do the fadeout animation
		currentAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fade_out);
		currentAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {}
			@Override
			public void onAnimationRepeat(final Animation animation) {}
			@Override
			public void onAnimationEnd(final Animation animation) {

				//switch item
				MaterialDesignViewPager.super.setCurrentItem(position, false);
				//do the fadein animation
				currentAnimation =
					AnimationUtils.loadAnimation(
										getContext(),
										R.anim.slide_in_up_fade_in);
				
				currentAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(final Animation animation) {}					
					@Override
					public void onAnimationRepeat(final Animation animation) {}
					@Override
					public void onAnimationEnd(final Animation animation) {

						// Cleared before the callback so the callback can start another switch.
						animating = false;
						if (callback != null) {
							callback.onSwitched();
						}
					}
				});
				
				startAnimation(currentAnimation);
			}
		});
		startAnimation(currentAnimation);
	}	

	public boolean isAnimating() {
		return animating;
	}

	//swiping is disabled, items change only
	//through animateToItem
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}


	//route item changes through the
	//animated animateToItem method
	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

}
