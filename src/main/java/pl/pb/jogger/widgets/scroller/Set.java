/*
 * Default tuning for the scroller pickers, given as overridable methods so a subclass such as
 * MinutesSet replaces only what it overrides.
 */
package pl.pb.jogger.widgets.scroller;

public abstract class Set {

		
		/* -------------------------------------------- */
		/* Numeric Settings */
		/* -------------------------------------------- */
		
		public float GESTURE_MULTIPLICATION_FACTOR(){
			// Pixels of drag per 1.0 of value: 280 px moves the value by one, 28 px by a tenth.
			return 280f;
		}
		
		public float RELEASE_FACTOR(){
			return 0.9f;
		}
		
		public float INSTANT_MAGNET_FACTOR(){
			return 0.01f;
		}
		
		/**
		 * A stop threshold used in two units: pixels of glide delta in FinishSlide, and value
		 * distance to the target in RoundMagnet.
		 */
		public float IGNORE_DX(){
			return 0.5f;
		}

		public float THIN_RED_LINE_BETWEEN_FINISHSLIDE_AND_ROUNDMAGNET_ASYNCTASKS(){
			return 3f;
		}
		
		/**
		 * Milliseconds slept between animation steps.
		 */
		public long ANIMATION_INTERVAL(){
			return 40;
		}
		
		public float BIG_BAR_HALF_WIDTH(){
			return 5f;
		}
		
		public float BIG_BAR_HEIGHT(){
			return 50f;
		}
		
		public float SMALL_BAR_HALF_WIDTH(){
			return 3f;
		}
		
		public float SMALL_BAR_HEIGHT(){
			return 30f;
		}
		
		public float TINY_BAR_HALF_WIDTH(){
			return 1.5f;
		}
		
		public float TINY_BAR_HEIGHT(){
			return 10f;
		}
		
		public float FINISH_TOP_MARKERS_HALF_BASE(){
			return 12f;
		}
		
		public float FINISH_TOP_MARKERS_HEIGHT(){
			return 25f;
		}
		
		public float CHECKERED_FLAG_WIDTH(){
			return 24f;
		}
		
		public int DRAW_DST_INTERVAL(){
			return 2;
		}
		
		/* -------------------------------------------- */
		/* Color Settings */
		/* -------------------------------------------- */
		
		public String BACKGROUND_COLOR(){
			// The pickers pass these to Color.parseColor, so each colour must be a string it
			// accepts, such as #RRGGBB.
			return "#C24030";
		}
		
		public String BIG_BAR_COLOR(){
			return "#F5F5DC";
		}
		
		public String SMALL_BAR_COLOR(){
			return "#F5F5DC";
		}
		
		public String BIG_LABEL_COLOR(){
			return "#F5F5DC";
		}
		
		public String SMALL_LABEL_COLOR(){
			return "#F5F5DC";
		}
		
		public String FINISH_TOP_MARKERS_COLOR(){
			return "#296285";
		}
		
		public float BIG_TEXT_SIZE(){
			return 38f;
		}
		
		public float SMALL_TEXT_SIZE(){
			return 20;
		}
}
