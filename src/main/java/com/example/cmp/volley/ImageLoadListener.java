/*
 * A Volley ImageLoader listener that shows a loaded bitmap in an ImageView. It can round the
 * bitmap's corners first and can cross-fade to it from the default drawable. It shows the default
 * drawable while no bitmap is available and the error drawable on failure, and it notifies an
 * optional loadListerner once a bitmap is shown.
 */
package com.example.cmp.volley;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.example.cmp.App;
import com.example.cmp.util.ImageUtil;

public class ImageLoadListener implements ImageLoader.ImageListener{
	private int corner = 0;
	
	private loadListerner mListerner;
	private ImageView imageView;
	private Drawable defaultDrawable;
	private Drawable errorDrawable;
	private boolean isImmediateShowImage;
	public ImageLoadListener(ImageView imageView, Drawable defaultDrawable,
			Drawable errorDrawable) {
		super();
		this.imageView = imageView;
		this.defaultDrawable = defaultDrawable;
		this.errorDrawable = errorDrawable;
	}
	
	/**
	 * Setting a corner radius here also sets isImmediateShowImage, so this form never cross-fades.
	 */
	public ImageLoadListener(ImageView imageView, Drawable defaultDrawable,
			Drawable errorDrawable,int corner) {
		super();
		this.imageView = imageView;
		this.defaultDrawable = defaultDrawable;
		this.errorDrawable = errorDrawable;
		this.corner = corner;
		this.isImmediateShowImage = true;
	}

	public ImageLoadListener(ImageView imageView, Drawable defaultDrawable,
			Drawable errorDrawable,boolean isImmediateShowImage) {
		super();
		this.imageView = imageView;
		this.defaultDrawable = defaultDrawable;
		this.errorDrawable = errorDrawable;
		this.isImmediateShowImage = isImmediateShowImage;
	}
	
	public ImageLoadListener(ImageView imageView, Drawable defaultDrawable,
			Drawable errorDrawable,boolean isImmediateShowImage,int corner) {
		super();
		this.imageView = imageView;
		this.defaultDrawable = defaultDrawable;
		this.errorDrawable = errorDrawable;
		this.isImmediateShowImage = isImmediateShowImage;
		this.corner = corner;
	}
	
	//绑定加载完成的监听
	public void setOnLoadListerner(loadListerner l){
		mListerner = l;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// With no error drawable, whatever the view already shows is left in place.
		if(errorDrawable != null){
			imageView.setImageDrawable(errorDrawable);
		}
	}

	/**
	 * The isImmediate argument is not consulted; whether to fade depends only on
	 * isImmediateShowImage and defaultDrawable.
	 */
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		
		Bitmap bitmap = response.getBitmap();
		if(bitmap != null){
			// A non-zero corner value is passed to ImageUtil.toRoundCorner before the bitmap is
			// displayed.
			if(corner!=0){
				bitmap = ImageUtil.toRoundCorner(bitmap, corner);
			}
			// Fades over 300 ms from the default drawable to the bitmap, only when immediate
			// display is off and a default drawable exists; otherwise the bitmap is set directly.
			if(!isImmediateShowImage && defaultDrawable != null){
				TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{defaultDrawable, new BitmapDrawable(App.getInstance().getResources() ,bitmap)});
				transitionDrawable.setCrossFadeEnabled(true);
				imageView.setImageDrawable(transitionDrawable);
				transitionDrawable.startTransition(300);
			}else{
				imageView.setImageBitmap(bitmap);
			}
			// onComplete fires only after a real bitmap has been shown, never for the placeholder.
			if (mListerner != null) mListerner.onComplete();
		}else{
			// ImageLoader can call back with a null bitmap before the image arrives, so the
			// default drawable serves as the placeholder.
			if(defaultDrawable != null) imageView.setImageDrawable(defaultDrawable);
		}
}
	
	public interface loadListerner{
		public void onComplete();
	}
	
}
