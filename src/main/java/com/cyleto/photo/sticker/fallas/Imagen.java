/*
 * Shows the photo named by the "imagen" intent extra on a DrawView sized to the screen, and lets
 * the user stamp stickers on it, undo, flip, clear, save or share the result. onCreate decodes the
 * photo and turns it to portrait, asks getMedidasCanvas for the canvas size, scales the photo to
 * that width and hands it to DrawView with a vertical offset. The toolbar listeners call DrawView
 * directly. The cargarMenu methods fill horizontal menus with drawable icons found by name through
 * reflection, and tapping an icon decodes the matching full drawable and passes it to
 * DrawView.setSticker. canvasw and canvash are shared state that getMedidasCanvas writes and
 * onCreate reads right after.
 */
package com.cyleto.photo.sticker.fallas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

public class Imagen extends Activity {
	private Context context;
	private Activity esta;
	private ImageView pegatina1,pegatina2,pegatina3,pegatina4,pegatina5,pegatina6,pegatina7;
	/**
	 * The drawing surface, created near the end of onCreate. Every toolbar and sticker listener
	 * reads this field only when clicked, so all of them act on the same canvas.
	 */
	private DrawView view;
	private Bitmap bmpPegatina;
	private int num_pegatinas = 6;
	private HorizontalScrollView submenuPegatina;
	/**
	 * menuInner gets the icons added by the themed cargarMenu loaders, while menuInner1 to
	 * menuInner3 hold the 45 icons of cargarMenuSticker, fifteen in each row.
	 */
	private LinearLayout menuInner, menuInner1, menuInner2,menuInner3;
	// Valor de cada botón
	private int herramienta=1;
	/**
	 * APP_NAME becomes the subject of the share intent, and RUTA_FOTOS is the folder joined with
	 * the file name that view.guardar returns when sharing.
	 */
	private String APP_NAME,PACKAGE_NAME,imagePath;
	private String RUTA_FOTOS;
 
	// medidas
	private int canvasw=0,canvash=0;
	
	//Common
	private Common c;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagen_layout);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.adContainer);
		c = new Common();
		c.cargarBanner(this);
		c.cargarInterstitial(this);
		
		submenuPegatina = (HorizontalScrollView) findViewById(R.id.submenuPegatina);
		menuInner		= (LinearLayout) findViewById(R.id.menuPegatinaInner);
		menuInner1			= (LinearLayout) findViewById(R.id.smenuPegatinaInner1);
		menuInner2			= (LinearLayout) findViewById(R.id.smenuPegatinaInner2);
		menuInner3          = (LinearLayout) findViewById(R.id.smenuPegatinaInner3);
		
		// Runs before context is assigned below. That is fine because the icon listeners read
		// context and view only when tapped, and by then onCreate has finished.
		cargarMenuSticker();
		
		context = this;
		esta = this;
		// The app label comes from the application's labelRes. The photo folder is the external
		// storage root plus the slug_app string.
		APP_NAME = context.getString(context.getApplicationInfo().labelRes);
		PACKAGE_NAME= context.getPackageName();
		RUTA_FOTOS	=Environment.getExternalStorageDirectory().getPath()+"/"+context.getString(R.string.slug_app);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		
		LinearLayout contenido	= (LinearLayout)findViewById(R.id.contenido);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		 // medidas pantalla
		int WIDTH 			= displaymetrics.widthPixels;
		int HEIGHT 			= displaymetrics.heightPixels;
		
		int contentWidth 	= WIDTH;
		float cHeight = HEIGHT * 0.70f;
		// The canvas area takes the full screen width and 70% of its height. For example, a 1080
		// by 1920 screen gives a 1080 by 1344 area.
		int contentHeight 	= (int)cHeight;

		//obtenemos la ruta de la imagen
		String path = getIntent().getStringExtra("imagen");

		//Obtenemos el bitmap de la tarjeta SD
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A sample size of 2 halves each dimension of the decoded image, so a 4000 by 3000 photo
		// arrives as 2000 by 1500, a quarter of the pixels.
		options.inSampleSize = 2;
		DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		options.inScreenDensity = metrics.densityDpi;
		options.inTargetDensity = metrics.densityDpi;
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		// The "imagen" extra has to name a file that BitmapFactory can decode, because the next
		// line reads the result's size straight away.
		Bitmap bitmap = BitmapFactory.decodeFile(path,options);
		
		// A landscape bitmap is turned 90 degrees so the later code always scales by width. The
		// 2000 by 1500 example becomes 1500 by 2000, unless rotar hits an out-of-memory error and
		// returns it unchanged.
		if(bitmap.getHeight()<bitmap.getWidth()){
			bitmap = rotar(bitmap);
		}

		//Obtenemos las medidas necesarias para hacer resize
		int bmpHeight = bitmap.getHeight();
		int bmpWidth = bitmap.getWidth();

		//Calculamos hasta que aspect ratio debe llegar nuestra imagen para que no se salga del espacio
		float proportionX =  (float)contentWidth / bmpWidth;
		float proportionY =  (float)contentHeight / bmpHeight;

		//obtenemos las medidas de ancho y alto y unificamos en un offset para que la imagne no salga estirada
		getMedidasCanvas(contentWidth, contentHeight, bitmap);
		
		//Centramos el contenido con márgenes
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentWidth,contentHeight);
		// Half of the leftover space goes on each side to centre the canvas. With canvasw equal to
		// contentWidth, as in the 1080 example, the margins are 0.
		int marginLateral = (contentWidth-canvasw)/2;
		int marginTop = (contentHeight-canvash)/2;
		lp.setMargins(marginLateral,marginTop,marginLateral,marginTop);
		contenido.setLayoutParams(lp);

	
		int temp_w = bitmap.getWidth(), temp_h = bitmap.getHeight();
		
		float temp_prop = (float)temp_h / temp_w;
		
		// The height is scaled by the same factor as the width, so the aspect ratio is kept. The
		// 1500 by 2000 example gives a proportion of 1.333, and with canvasw 1080 the height is
		// 1440.
		int temp_height = (int)(canvasw * temp_prop);
		
		bitmap = Bitmap.createScaledBitmap(bitmap,canvasw, temp_height, false);
		
		//Para quitar o poner el offset a una imagen más grande para cuadrar los cuadros de la galería
		int offset = ((temp_height-canvash)/2);

		view = new DrawView(this,canvasw,temp_height,bitmap,0,offset);
		contenido.addView(view);
		
		//eventos touch menu principal
		ImageView atras = (ImageView)findViewById(R.id.atras);
		atras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submenuPegatina.setVisibility(View.GONE);
				// Hides the sticker menu and then asks DrawView to undo its last change.
				view.deshacer();
			}
		});
		
		ImageView guardar = (ImageView)findViewById(R.id.guardar);
		guardar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submenuPegatina.setVisibility(View.GONE);
				view.guardar(100, true);
				
				// OcultarTodo only requests a garbage collection after the save.
				OcultarTodo();
				c.cargarInterstitial(esta);
			}
		});
		
		ImageView compartir = (ImageView)findViewById(R.id.compartir);
		compartir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submenuPegatina.setVisibility(View.GONE);
				
				String file = RUTA_FOTOS+"/";
				String nImg = view.guardar(80,false);
				file += nImg;
				
				Uri imagen = Uri.parse("file://"+file);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				
				sendIntent.setType("image/jpeg");
				
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,APP_NAME);
				sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.texto_compartir));
				sendIntent.putExtra(Intent.EXTRA_STREAM,imagen); 
				// The absolute path also travels in a custom "archivo" extra next to the standard
				// stream, subject and text extras. The activity is started for a result with
				// request code 0.
				sendIntent.putExtra("archivo",file);
				
				esta.startActivityForResult(sendIntent, 0);
				
				c.cargarInterstitial(esta);
			}
		});
		
		ImageView voltear = (ImageView)findViewById(R.id.voltear);
		voltear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submenuPegatina.setVisibility(View.GONE);
 				view.voltear();
			}
		});
		
		ImageView papelera = (ImageView)findViewById(R.id.papelera);
		papelera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
 				submenuPegatina.setVisibility(View.GONE);
 				view.borrar();
			}
		});
		
		ImageView sticker = (ImageView)findViewById(R.id.pegatinas);
		sticker.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records tool 4 (the field starts at 1), which other code can read through
				// getHerramienta. The same tap then toggles the sticker menu between visible and
				// gone.
				herramienta=4;
				if(submenuPegatina.getVisibility() == View.VISIBLE){
 					submenuPegatina.setVisibility(View.GONE);
				}else{
 					submenuPegatina.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
	 	stickersMenu();
		
	}
	
	/**
	 * Requests a garbage collection only, so the large bitmaps released after saving can be
	 * reclaimed sooner.
	 */
	protected void OcultarTodo() {
 			 System.gc();
	}
	
	public int getStatusBarHeight() {
	    int result = 0;
	    // Looks up the platform's status_bar_height dimension by name. The method returns 0 when
	    // the identifier isn't found, because getIdentifier gives 0 for a missing resource.
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = getResources().getDimensionPixelOffset(resourceId);
	    }
	    return result;
	} 
	
	public int getHerramienta(){
		return this.herramienta;
	}
	
	private void stickersMenu(){
	}
	
	/**
	 * Obtenemos las medidas para redimensionar el ancho del CANvas sin salirse y guardamos la altura
	 * @param wfinal
	 * @param hfinal
	 * @param bmpSrc
	 */
	private void getMedidasCanvas(int wfinal,int hfinal,Bitmap bmpSrc){
        context.getApplicationContext().getResources().getDisplayMetrics(); 

		// Scales the source to exactly wfinal by hfinal, so bmpw equals wfinal and bmph equals
		// hfinal. Neither of the first two comparisons holds, and the final branch sets diferencia
		// to 0.
		Bitmap bmp = Bitmap.createScaledBitmap(bmpSrc, wfinal, hfinal, false);
		
		int bmpw = bmp.getWidth();
		int bmph = bmp.getHeight();
		
		
		int diferencia ;
		int px = 5;
		
		if(wfinal<bmpw){
			if(bmpw>bmph){
				diferencia = (bmpw-px)-wfinal;
			
				int proporcion = bmpw/bmph;
			}else{
				diferencia = (bmph-px)-hfinal;
			
				int proporcion = bmph/bmpw;
			}
			
		}else if(hfinal<bmph){
			if(bmpw>bmph){
				diferencia = (bmpw-px)-wfinal;
				
				int proporcion = bmpw/bmph;
			}else{
				diferencia = (bmph-px)-hfinal;
				
				int proporcion = bmph/bmpw;
			}
		}else{
			if(bmpw>bmph){
				diferencia = bmpw-wfinal;
			}else{
				diferencia = bmph-hfinal;
			}				
		}
		
		
		// With diferencia at 0, ancho and alto are just the requested width and height.
		int ancho = Math.abs(bmpw-diferencia);
		int alto = Math.abs(bmph-diferencia);
		
		// Keeps each side at no less than half of the other. For example, a 600 by 1344 request
		// raises ancho to 672, and a 1080 by 400 request raises alto to 540.
		if(ancho<(alto/2)){
			ancho = alto/2;
		}else if(alto<(ancho/2)){
			alto = (ancho/2);
		}
		
		canvasw = ancho;
		canvash = alto;
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen and opens Menu instead of just popping back, so the editor is not
		// left on the back stack.
		Intent i = new Intent(this, Menu.class);
		this.finish();
		startActivity(i);
	}
	
	/**
	 * Rotates a bitmap 90 degrees through a Matrix, with filtering on. If the copy throws
	 * OutOfMemoryError, the input bitmap is returned unrotated, so callers may still receive a
	 * landscape image.
	 */
	public Bitmap rotar(Bitmap b) {
	    try {
		 // matrix object
		 Matrix matrix = new Matrix();
		 // setup rotation degree
		 matrix.setRotate(90);
		 
		// return rotated bitmap
	        b = Bitmap.createBitmap( Bitmap.createBitmap(b, 0,0,
	                        b.getWidth(), b.getHeight(), matrix, true));
	        return b;
	    } catch (OutOfMemoryError e) {
	        
	        return b;
	    }
	}
	
	/**
	 * Builds the 45-icon sticker menu. Each thumbnail drawable is named icono_stickerN, and its
	 * full-size image is named stickerN.
	 */
	public void cargarMenuSticker(){
		for(int i=1;i<=45;i++){
			//Añadimos los iconos
			ImageView iv = new ImageView(this);
			String nombre = "icono_sticker"+i;
	        String nombreSticker = "sticker"+i;
	     
	        try {
	            // Reads the resource id from the generated R.drawable field with the same name. If
	            // the field is missing, the stack trace is printed and the ImageView is still
	            // added, only without an image.
	            int id = R.drawable.class.getField(nombre).getInt(null);
	            Drawable image = getResources().getDrawable(id);
	            iv.setImageDrawable(image);
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }

	        // Icons 1 to 15 go to the first row, 16 to 30 to the second, and 31 to 45 to the
	        // third.
	        if(i<=15){
	        	menuInner1.addView(iv);
		    }else if(i<=30){
		    	menuInner2.addView(iv);
		    }else{
		    	menuInner3.addView(iv);
		    }
			
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The full sticker is looked up and decoded only on tap, so the menu keeps
						// just the small icons in memory. After handing the sticker to DrawView,
						// the menu is hidden.
						int id = R.drawable.class.getField(nombreSticker).getInt(null);
						bmpPegatina=BitmapFactory.decodeResource(context.getResources(), id); 
						view.setSticker(bmpPegatina);
						submenuPegatina.setVisibility(View.GONE);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Shows the menu and appends 25 deco icons to menuInner. It doesn't clear the container first,
	 * so a second call adds a second set of icons.
	 */
	public void cargarMenuDeco(){
		submenuPegatina.setVisibility(View.VISIBLE);
		for(int i=1;i<=25;i++){
			//Añadimos los iconos
			ImageView iv = new ImageView(this);
			String nombre = "icono_deco"+i;
	        String nombreSticker = "deco"+i;
	        	        
	        try {
	            int id = R.drawable.class.getField(nombre).getInt(null);
	            Drawable image = getResources().getDrawable(id);
	            iv.setImageDrawable(image);
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }
	        
			menuInner.addView(iv);
						
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = R.drawable.class.getField(nombreSticker).getInt(null);
						bmpPegatina=BitmapFactory.decodeResource(context.getResources(), id); 
						// Unlike the main sticker menu, this listener leaves the submenu open
						// after a pick, so several decorations can be chosen in a row.
						view.setSticker(bmpPegatina);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern with 30 valentine icons, appended to menuInner.
	 */
	public void cargarMenuValentine(){
		submenuPegatina.setVisibility(View.VISIBLE);
		for(int i=1;i<=30;i++){
			//Añadimos los iconos
			ImageView iv = new ImageView(this);
			String nombre = "icono_valentine"+i;
	        String nombreSticker = "valentine"+i;
	        	        
	        try {
	            int id = R.drawable.class.getField(nombre).getInt(null);
	            Drawable image = getResources().getDrawable(id);
	            iv.setImageDrawable(image);
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }
	        
			menuInner.addView(iv);
						
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = R.drawable.class.getField(nombreSticker).getInt(null);
						bmpPegatina=BitmapFactory.decodeResource(context.getResources(), id); 
						view.setSticker(bmpPegatina);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern with 25 animal icons.
	 */
	public void cargarMenuAnimales(){
		submenuPegatina.setVisibility(View.VISIBLE);
		for(int i=1;i<=25;i++){
			//Añadimos los iconos
			ImageView iv = new ImageView(this);
			String nombre = "icono_animal"+i;
	        String nombreSticker = "animal"+i;
	        	        
	        try {
	            int id = R.drawable.class.getField(nombre).getInt(null);
	            Drawable image = getResources().getDrawable(id);
	            iv.setImageDrawable(image);
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }
	        
			menuInner.addView(iv);
						
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = R.drawable.class.getField(nombreSticker).getInt(null);
						bmpPegatina=BitmapFactory.decodeResource(context.getResources(), id); 
						view.setSticker(bmpPegatina);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern with 25 dulce icons.
	 */
	public void cargarMenuDulcesCartas(){
		submenuPegatina.setVisibility(View.VISIBLE);
		for(int i=1;i<=25;i++){
			//Añadimos los iconos
			ImageView iv = new ImageView(this);
			String nombre = "icono_dulce"+i;
	        String nombreSticker = "dulce"+i;
	        	        
	        try {
	            int id = R.drawable.class.getField(nombre).getInt(null);
	            Drawable image = getResources().getDrawable(id);
	            iv.setImageDrawable(image);
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }
	        
			menuInner.addView(iv);
						
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = R.drawable.class.getField(nombreSticker).getInt(null);
						bmpPegatina=BitmapFactory.decodeResource(context.getResources(), id); 
						view.setSticker(bmpPegatina);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern with 35 love icons.
	 */
	public void cargarMenuLove(){
		submenuPegatina.setVisibility(View.VISIBLE);
		for(int i=1;i<=35;i++){
			//Añadimos los iconos
			ImageView iv = new ImageView(this);
			String nombre = "icono_love"+i;
	        String nombreSticker = "love"+i;
	        	        
	        try {
	            int id = R.drawable.class.getField(nombre).getInt(null);
	            Drawable image = getResources().getDrawable(id);
	            iv.setImageDrawable(image);
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }
	        
			menuInner.addView(iv);
						
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = R.drawable.class.getField(nombreSticker).getInt(null);
						bmpPegatina=BitmapFactory.decodeResource(context.getResources(), id); 
						view.setSticker(bmpPegatina);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern with 25 corazon icons.
	 */
	public void cargarMenuCorazones(){
		submenuPegatina.setVisibility(View.VISIBLE);
		for(int i=1;i<=25;i++){
			//Añadimos los iconos
			ImageView iv = new ImageView(this);
			String nombre = "icono_corazon"+i;
	        String nombreSticker = "corazon"+i;
	        	        
	        try {
	            int id = R.drawable.class.getField(nombre).getInt(null);
	            Drawable image = getResources().getDrawable(id);
	            iv.setImageDrawable(image);
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }
	        
			menuInner.addView(iv);
						
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = R.drawable.class.getField(nombreSticker).getInt(null);
						bmpPegatina=BitmapFactory.decodeResource(context.getResources(), id); 
						view.setSticker(bmpPegatina);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Same pattern with 42 flor icons. The menu stays open after each pick.
	 */
	public void cargarMenuFlores(){
		submenuPegatina.setVisibility(View.VISIBLE);
		for(int i=1;i<=42;i++){
			//Añadimos los iconos
			ImageView iv = new ImageView(this);
			String nombre = "icono_flor"+i;
	        String nombreSticker = "flor"+i;
	        	        
	        try {
	            int id = R.drawable.class.getField(nombre).getInt(null);
	            Drawable image = getResources().getDrawable(id);
	            iv.setImageDrawable(image);
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        }
	        
			menuInner.addView(iv);
						
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = R.drawable.class.getField(nombreSticker).getInt(null);
						bmpPegatina=BitmapFactory.decodeResource(context.getResources(), id); 
						view.setSticker(bmpPegatina);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports the start of this screen to Google Analytics. It must pair with the activityStop
		// call in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
