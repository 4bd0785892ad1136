/*
 * Loads one animation resource seven times, each time as a separate Animation instance, and
 * attaches one shared listener. The listener prints start, repeat and end events to standard
 * output. The constructor keeps nothing from its ImageButton argument.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

public class MapIconAnimation {

	
	public MapIconAnimation(ImageButton ib){
	}
	/**
	 * arm is an animation resource id; each loadAnimation call parses it again and returns a new
	 * instance.
	 */
	public void initAnim(Context context,int arm){
		Animation anim1 = AnimationUtils.loadAnimation(context, arm);
		anim1.setAnimationListener(animationListener);
		Animation anim2 = AnimationUtils.loadAnimation(context, arm);
		anim2.setAnimationListener(animationListener);
		Animation anim3 = AnimationUtils.loadAnimation(context, arm);
		anim3.setAnimationListener(animationListener);
		Animation anim4 = AnimationUtils.loadAnimation(context, arm);
		anim4.setAnimationListener(animationListener);
		Animation anim5 = AnimationUtils.loadAnimation(context, arm);
		anim5.setAnimationListener(animationListener);
		Animation anim6 = AnimationUtils.loadAnimation(context, arm);
		anim6.setAnimationListener(animationListener);
		Animation anim7 = AnimationUtils.loadAnimation(context, arm);
		anim7.setAnimationListener(animationListener);
	}
	
	/**
	 * Shared by all seven animations, so its printed lines do not say which animation fired.
	 */
	Animation.AnimationListener animationListener =new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			System.out.println("onAnimationStart");
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			System.out.println("onAnimationEnd");
		}
	};
}
