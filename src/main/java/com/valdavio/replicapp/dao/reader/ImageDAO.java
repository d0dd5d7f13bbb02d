/*
 * Loads remote images into ImageViews through Picasso, with optional placeholder, mask, blur and
 * size-scaling transforms, and keeps two display-sized ImageFetcher instances whose only role here
 * is to have their caches cleared. Every public loader first returns silently on a null view or a
 * null or empty URL, then builds one Picasso request from the context in mWeakContext and logs the
 * URL on failure. The singleton shares its context, the two fetchers and the picture sizes across
 * all calls. initialize must run before loadImage(url, view), which otherwise scales to a width of
 * 0. The small-image loaders, and the mask loader that takes a topCrop flag, call
 * clearSmallImageCache on failure.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.utils.image.bitmapfun.ImageCache;
import com.valdavio.replicapp.utils.image.bitmapfun.ImageFetcher;
import com.valdavio.replicapp.utils.image.picasso.BlurTransform;
import com.valdavio.replicapp.utils.image.picasso.MaskTransform;
import com.valdavio.replicapp.utils.image.picasso.ScaleToFitHeigthTransform;
import com.valdavio.replicapp.utils.image.picasso.ScaleToFitWidhtHeigthTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

/**
 * Lazily created singleton; every load reads the context via mWeakContext.get() at call time
 * rather than holding a strong reference.
 */
public class ImageDAO extends AbsSingleBase<ImageDAO> {
	private static final String TAG 				= "ImageDAO";
	/**
	 * Guarded by the class lock in getInstance; stays null after a failed construction, so the
	 * next call tries again.
	 */
	private static ImageDAO INSTANCE				= null;
	/**
	 * Null until initialize runs configureImageFetcher and configureSmallImageFetcher; in this
	 * class they are only built and cleared, and no image is loaded through them.
	 */
	private ImageFetcher mImageFetcher				= null,
						 mSmallImageFetcher			= null;
	/**
	 * Stay 0 until initialize derives them from the display metrics; only bigPicturesWidth is read
	 * by a loader here.
	 */
	private int bigPicturesWidth 					= 0,
				bigPicturesHeight 					= 0,
				smallPicturesWidth 					= 0,
				smallPicturesHeight 				= 0;

	/**
	 * Synchronizing on the class object makes the null check and the creation atomic, so
	 * concurrent first calls share one instance. A constructor exception is logged and null is
	 * returned instead of being thrown.
	 */
	public static ImageDAO getInstance() {
		synchronized (ImageDAO.class) {
			if(INSTANCE == null) {
				try {
					INSTANCE	= new ImageDAO();
				} catch (Exception e) {
					INSTANCE	= null;
					Log.e(TAG, "ImageDAO.getInstance() @ "+e.getMessage());
				}
			}
		}
		return INSTANCE;
	}//getInstance
	/**
	 * Builds the large fetcher at half the display size, with a memory cache attached only when
	 * the context is a HomePageActivity.
	 */
	private void configureImageFetcher() {
		ImageCache.ImageCacheParams vCacheParams;
		// Both fetchers use the same "thumbs" cache parameters, so they are configured alike apart
		// from their target sizes.
		vCacheParams	= new ImageCache.ImageCacheParams(mWeakContext.get(), "thumbs");
		vCacheParams.setMemCacheSizePercent(.25f);//25% of the memory is used to store pictures
		int vPhotoHeightSize	= 0,
			vPhotoWidthSize		= 0;
		final DisplayMetrics	vMetrics	= new DisplayMetrics();
		
		final WindowManager vWindowManager	= (WindowManager)mWeakContext.get().getSystemService(Context.WINDOW_SERVICE);
		final Display 		vDisplay		= vWindowManager.getDefaultDisplay();
		vDisplay.getMetrics(vMetrics);

		// Example: a display reporting 1080 x 1920 pixels gives a fetcher size of 540 x 960.
		vPhotoHeightSize = vMetrics.heightPixels / 2;
		vPhotoWidthSize	= vMetrics.widthPixels / 2;
		mImageFetcher	= new ImageFetcher(mWeakContext.get(), vPhotoWidthSize, vPhotoHeightSize);
		// addImageCache needs a support FragmentManager, which only this activity type provides
		// here; with any other context the fetcher is created without a cache.
		if(mWeakContext.get() instanceof HomePageActivity) {
			mImageFetcher.addImageCache(((HomePageActivity)mWeakContext.get()).getSupportFragmentManager(), vCacheParams);
		}
	}//configureImageFetcher
	
	/**
	 * Same as configureImageFetcher but at a quarter of the display, producing the fetcher that
	 * clearSmallImageCache clears.
	 */
	private void configureSmallImageFetcher() {
		ImageCache.ImageCacheParams vCacheParams;
		vCacheParams	= new ImageCache.ImageCacheParams(mWeakContext.get(), "thumbs");
		vCacheParams.setMemCacheSizePercent(.25f);//25% of the memory is used to store pictures
		int vPhotoHeightSize	= 0,
			vPhotoWidthSize		= 0;
		final DisplayMetrics	vMetrics	= new DisplayMetrics();
		
		final WindowManager vWindowManager	= (WindowManager)mWeakContext.get().getSystemService(Context.WINDOW_SERVICE);
		final Display 		vDisplay		= vWindowManager.getDefaultDisplay();
		vDisplay.getMetrics(vMetrics);

		// Example: a 1080 x 1920 display gives 270 x 480.
		vPhotoHeightSize = vMetrics.heightPixels / 4;
		vPhotoWidthSize	= vMetrics.widthPixels / 4;
		mSmallImageFetcher	= new ImageFetcher(mWeakContext.get(), vPhotoWidthSize, vPhotoHeightSize);
		if(mWeakContext.get() instanceof HomePageActivity) {
			mSmallImageFetcher.addImageCache(((HomePageActivity)mWeakContext.get()).getSupportFragmentManager(), vCacheParams);
		}
	}//configureSmallImageFetcher
	
	/**
	 * Loads the image at its decoded size with no transform and no placeholder; failures are only
	 * logged.
	 */
	public void loadImageNoScale(final String imageUrl, ImageView imageView) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso.with(mWeakContext.get())
		.load(imageUrl)
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG+"->loadImage", "onError: "+imageUrl);
			}
		});

	}//loadImageNoScale
	
	/**
	 * Scales to bigPicturesWidth, which is 0 until initialize has run, so this overload depends on
	 * initialize being called first.
	 */
	public void loadImage(final String imageUrl, ImageView imageView) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.transform(new ScaleToFitWidhtHeigthTransform(bigPicturesWidth, false))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG+"->loadImage", "onError: "+imageUrl);
			}
		});

	}//loadImage
	
	/**
	 * Sizes the downloaded image to the width of the placeholder drawable, so the loaded picture
	 * and the placeholder share one width.
	 */
	public void loadImage(final String imageUrl, ImageView imageView, final int loadingResId) {
		int vWidth	= 0;
		final BitmapFactory.Options vBounds	= new BitmapFactory.Options();
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		
		// Scale the image to the width of the placeholder resource
		vBounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
		// allocates no bitmap, which keeps this size probe cheap on the calling thread.
		BitmapFactory.decodeResource(mWeakContext.get().getResources(), loadingResId, vBounds);
		vWidth	= vBounds.outWidth;
		
		// skipMemoryCache makes Picasso neither read from nor write to its memory cache for this
		// request, so each call downloads or decodes again.
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.transform(new ScaleToFitWidhtHeigthTransform(vWidth, false))
		.placeholder(loadingResId)
		.skipMemoryCache()
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG+"->loadImage", "onError: "+imageUrl);
			}
		});

	}//loadImage

	/**
	 * fit().centerCrop() resizes to the ImageView's measured bounds before the mask is applied, so
	 * the mask works on an image already the size of the view.
	 */
	public void loadImageWithMask(final String imageUrl, ImageView imageView, int maskResource) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.transform(new MaskTransform(maskResource, mWeakContext.get()))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
			}
		});

	}//loadImageWithMask
	
	/**
	 * Same as the three-argument overload, plus a placeholder drawable that is shown until the
	 * masked image arrives.
	 */
	public void loadImageWithMask(final String imageUrl, ImageView imageView, int maskResource, int loadingResId) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.placeholder(loadingResId)
		.transform(new MaskTransform(maskResource, mWeakContext.get()))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
			}
		});

	}//loadImageWithMask
	
	/**
	 * With topCrop, the image is scaled to the mask drawable's pixel size instead of the view's,
	 * and the result then goes through the mask; without it, this behaves like the four-argument
	 * overload. Either branch clears the small cache on failure.
	 */
	public void loadImageWithMask(final String imageUrl, ImageView imageView, int maskResource, int loadingResId, boolean topCrop) {
			int		vWidth	= 0,
					vHeight	= 0;
			final BitmapFactory.Options vBounds	= new BitmapFactory.Options();
			if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
			
			if(topCrop) {
				// Scale the image to the size of the mask resource
				vBounds.inJustDecodeBounds = true;
				// Only the bounds are decoded, so the mask size is read without loading its
				// pixels; these values feed the scale transform.
				BitmapFactory.decodeResource(mWeakContext.get().getResources(), maskResource, vBounds);
				vWidth	= vBounds.outWidth;
				vHeight	= vBounds.outHeight;
				Picasso
				.with(mWeakContext.get())
				.load(imageUrl)
				.placeholder(loadingResId)
				.transform(new ScaleToFitWidhtHeigthTransform(vWidth, false, true, vHeight))
				.transform(new MaskTransform(maskResource, mWeakContext.get()))
				.into(imageView, new Callback() {
					
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onError() {
						Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
						// A failed load clears both the small fetcher cache and Picasso's cache,
						// not just the entry for this URL.
						clearSmallImageCache();
					}
				});
			}else {
				Picasso
				.with(mWeakContext.get())
				.load(imageUrl)
				.fit().centerCrop()
				.placeholder(loadingResId)
				.transform(new MaskTransform(maskResource, mWeakContext.get()))
				.into(imageView, new Callback() {
					
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onError() {
						Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
						clearSmallImageCache();
					}
				});
			}
	}//loadImageWithMask
	
	/**
	 * Blurs the view-sized crop with the given radius; there is no placeholder and no cache
	 * clearing on failure.
	 */
	public void loadImageWithBlur(final String imageUrl, ImageView imageView, int blurRadio) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.transform(new BlurTransform(blurRadio))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
				
			}
		});

	}//loadImageWithBlur
	
	/**
	 * Same request as the four-argument blur overload, but queued on the main looper, so it can be
	 * called from a background thread and runs after the caller returns.
	 */
	public void loadImageWithBlur(final String imageUrl, ImageView imageView, int blurRadio, int loadingResId, boolean centerImage) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")||imageUrl.equalsIgnoreCase("")||imageUrl.equalsIgnoreCase("")) return;
		
		// Load on the main thread
		final Handler vHandler = new Handler( Looper.getMainLooper() );
		// Picasso's into() must run on the main thread; posting the request puts it there whatever
		// thread called this method.
		vHandler.post( new Runnable() {
		  public void run() {
				Picasso
				.with(mWeakContext.get())
				.load(imageUrl)
				.fit().centerCrop()
				.placeholder(loadingResId)
				.transform(new BlurTransform(blurRadio))
				.into(imageView, new Callback() {
					
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onError() {
						Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
						
					}
				});
		  }
		} );

	}//loadImageWithBlur
	
	/**
	 * Like the three-argument blur overload, plus a placeholder shown during the load.
	 */
	public void loadImageWithBlur(final String imageUrl, ImageView imageView, int blurRadio, int loadingResId) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")||imageUrl.equalsIgnoreCase("")) return;
		
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.placeholder(loadingResId)
		.transform(new BlurTransform(blurRadio))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
				
			}
		});

	}//loadImageWithBlur
	
	/**
	 * Picasso applies transforms in the order they are added, so the mask is applied first and the
	 * blur second, and the blur also spreads across the masked edges.
	 */
	public void loadImageWithMaskAndBlur(final String imageUrl, ImageView imageView, int maskResource, int blurRadio) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.transform(new MaskTransform(maskResource, mWeakContext.get()))
		.transform(new BlurTransform(blurRadio))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
				
			}
		});

	}//loadImageWithMaskAndBlur
	
	public void loadImageWithMaskAndBlur(final String imageUrl, ImageView imageView, int maskResource, int blurRadio, int loadingResId) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.placeholder(loadingResId)
		.transform(new MaskTransform(maskResource, mWeakContext.get()))
		.transform(new BlurTransform(blurRadio))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadImageWithMaskAndBlur@onError: "+imageUrl);
				
			}
		});

	}//loadImageWithMaskAndBlur
	
	/**
	 * Clears the large fetcher cache and then every entry in Picasso's cache, which holds images
	 * for both large and small loads.
	 */
	public void clearCache() {
		Log.e(TAG+"->clearCache", "clearCache");
		try {
			// Before initialize, mImageFetcher is null and the resulting exception is swallowed,
			// so the Picasso cache is still cleared.
			mImageFetcher.clearCache();
		} catch (Exception e) {
		}
		PicassoTools.clearCache(Picasso.with(mWeakContext.get()));
	}//clearCache
	
	/**
	 * Same request shape as the large loaders, but a failure also triggers clearSmallImageCache,
	 * which empties Picasso's whole cache.
	 */
	public void loadSmallImage(final String imageUrl, ImageView imageView) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadSmallImage@onError: "+imageUrl);
				clearSmallImageCache();
			}
		});

	}//loadSmallImage
	
	/**
	 * Adds a placeholder to the two-argument form; failure handling is the same.
	 */
	public void loadSmallImage(final String imageUrl, ImageView imageView, int loadingResId) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.placeholder(loadingResId)
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadSmallImage@onError: "+imageUrl);
				clearSmallImageCache();
			}
		});

	}//loadSmallImage
	
	/**
	 * Crops to the view and applies the mask; on failure both the small fetcher cache and
	 * Picasso's cache are cleared.
	 */
	public void loadSmallImageWithMask(final String imageUrl, ImageView imageView, int maskResource) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.transform(new MaskTransform(maskResource, mWeakContext.get()))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadSmallImageWithMask@onError: "+imageUrl);
				clearSmallImageCache();
			}
		});

	}//loadSmallImageWithMask
	
	public void loadSmallImageWithMask(final String imageUrl, ImageView imageView, int maskResource, int loadingResId) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.placeholder(loadingResId)
		.transform(new MaskTransform(maskResource, mWeakContext.get()))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadSmallImageWithMask@onError: "+imageUrl);
				clearSmallImageCache();
			}
		});

	}//loadSmallImageWithMask
	
	/**
	 * The topCrop branch makes two attempts: first it scales to the mask's width and height, and
	 * if that request fails it retries with a height-based scale. Only the second failure clears
	 * the caches.
	 */
	public void loadSmallImageWithMask(final String imageUrl, final ImageView imageView, final int maskResource, final int loadingResId, boolean topCrop) {
		final BitmapFactory.Options vBounds	= new BitmapFactory.Options();
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		
		if(topCrop) {
			// Scale the image to the size of the mask resource
			vBounds.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(mWeakContext.get().getResources(), maskResource, vBounds);
			// Declared final so the nested error callback can reuse the mask size in the retry
			// request.
			final int vWidth	= vBounds.outWidth;
			final int vHeight	= vBounds.outHeight;
			Picasso
			.with(mWeakContext.get())
			.load(imageUrl)
			.placeholder(loadingResId)
			.transform(new ScaleToFitWidhtHeigthTransform(vWidth, false, true, vHeight))
			.transform(new MaskTransform(maskResource, mWeakContext.get()))
			.into(imageView, new Callback() {
				
				@Override
				public void onSuccess() {
				}
				
				// The retry passes height first and width second to ScaleToFitHeigthTransform; if
				// that attempt also fails, clearSmallImageCache runs, and no further attempt is
				// made.
				@Override
				public void onError() {
					Log.e(TAG, "loadSmallImageWithMask@onError: "+imageUrl);
					// Retry scaling to the mask height
					Picasso
					.with(mWeakContext.get())
					.load(imageUrl)
					.placeholder(loadingResId)
					.transform(new ScaleToFitHeigthTransform(vHeight, vWidth))
					.transform(new MaskTransform(maskResource, mWeakContext.get()))
					.into(imageView, new Callback() {
						
						@Override
						public void onSuccess() {
						}
						
						@Override
						public void onError() {
							Log.e(TAG, "loadSmallImageWithMask@onError: "+imageUrl);
							clearSmallImageCache();
						}
					});
				}
			});
		}else {
			// Without topCrop, there is a single attempt, cropped to the view and masked, with the
			// same cache clearing on failure.
			Picasso
			.with(mWeakContext.get())
			.load(imageUrl)
			.fit().centerCrop()
			.placeholder(loadingResId)
			.transform(new MaskTransform(maskResource, mWeakContext.get()))
			.into(imageView, new Callback() {
				
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onError() {
					Log.e(TAG, "loadSmallImageWithMask@onError: "+imageUrl);
					clearSmallImageCache();
				}
			});
		}
	}//loadSmallImageWithMask
	
	/**
	 * This is the only loader here whose success callback logs anything; failures clear the small
	 * cache.
	 */
	public void loadSmallImageWithBlur(final String imageUrl, ImageView imageView, int blurRadio) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.transform(new BlurTransform(blurRadio))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
				Log.i(TAG, "onSuccess");
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "onError: "+imageUrl);
				clearSmallImageCache();
			}
		});

	}//loadSmallImageWithBlur
	
	/**
	 * Adds a placeholder to the three-argument form; failure handling is the same.
	 */
	public void loadSmallImageWithBlur(final String imageUrl, ImageView imageView, int blurRadio, int loadingResId) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.placeholder(loadingResId)
		.transform(new BlurTransform(blurRadio))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadSmallImageWithBlur@onError: "+imageUrl);
				clearSmallImageCache();
			}
		});

	}//loadSmallImageWithBlur
	
	/**
	 * Mask then blur, in that order, on a view-sized crop; on failure both caches are cleared.
	 */
	public void loadSmallImageWithMaskAndBlur(final String imageUrl, ImageView imageView, int maskResource, int blurRadio) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.transform(new MaskTransform(maskResource, mWeakContext.get()))
		.transform(new BlurTransform(blurRadio))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadSmallImageWithMaskAndBlur@onError: "+imageUrl);
				clearSmallImageCache();
			}
		});

	}//loadSmallImageWithMaskAndBlur
	
	/**
	 * Adds a placeholder to the four-argument form.
	 */
	public void loadSmallImageWithMaskAndBlur(final String imageUrl, ImageView imageView, int maskResource, int blurRadio, int loadingResId) {
		if(imageView==null||imageUrl==null||imageUrl.equalsIgnoreCase("")) return;
		Picasso
		.with(mWeakContext.get())
		.load(imageUrl)
		.fit().centerCrop()
		.placeholder(loadingResId)
		.transform(new MaskTransform(maskResource, mWeakContext.get()))
		.transform(new BlurTransform(blurRadio))
		.into(imageView, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				Log.e(TAG, "loadSmallImageWithMaskAndBlur@onError: "+imageUrl);
				clearSmallImageCache();
			}
		});

	}//loadSmallImageWithMaskAndBlur
	
	/**
	 * An exception from the small fetcher, for example its null value before initialize, is
	 * ignored so that Picasso's cache is always cleared afterwards.
	 */
	public void clearSmallImageCache() {
		Log.e(TAG, " clearSmallImageCache clearCache");
		try {
			mSmallImageFetcher.clearCache();
		} catch (Exception e) {
		}
		PicassoTools.clearCache(Picasso.with(mWeakContext.get()));
	}//clearSmallImageCache
	
	/**
	 * The fetchers must be built before the clearing try block, and the sizes computed at the end
	 * are the ones that loadImage(url, view) depends on.
	 */
	@Override
	public void initialize() {
		configureImageFetcher();
		configureSmallImageFetcher();
		// One try block covers both clears, so if the first one throws, the small fetcher is not
		// cleared.
		try{
			mImageFetcher.clearCache();
			mSmallImageFetcher.clearCache();
		} catch (Exception e) {
		}
		DisplayMetrics vMetrics	= new DisplayMetrics();
		final WindowManager vWindowManager	= (WindowManager)mWeakContext.get().getSystemService(Context.WINDOW_SERVICE);
		
		final Display 		vDisplay		= vWindowManager.getDefaultDisplay();
		vDisplay.getMetrics(vMetrics);
		// Example: a display reporting 1080 pixels wide and 1920 high gives bigPicturesWidth 640,
		// bigPicturesHeight 360, smallPicturesWidth 480 and smallPicturesHeight 270.
		bigPicturesWidth = vMetrics.heightPixels / 3;
		bigPicturesHeight = vMetrics.widthPixels / 3;
		smallPicturesWidth = vMetrics.heightPixels / 4;
		smallPicturesHeight = vMetrics.widthPixels / 4;
	}

}
