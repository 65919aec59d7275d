/*
 * An Android activity that runs a timed, randomized chain of screens on one window by swapping
 * layouts with setContentView. The public handlers taking a View drive the first steps:
 * mainClickHandler shows a spinner whose listener records the choice in Global, and
 * seekClickHandler starts a clip and posts Contact after a delay. Contact either posts Negotiate
 * or ends on a failure screen, and Negotiate either posts GodNegot or ends on one of two denial
 * screens; GodNegot weighs a random roll against Global.selmod to show a success or a failure
 * screen. All shared state is the static fields in Global. Global.gdp holds the one current clip,
 * and each stage stops and releases it before replacing it. Several end screens fill the link view
 * with one of twelve strings, about half the time.
 */
package evlanix.apps.personal;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

/**
 * Each stage draws its own Random and picks outcomes with integer thresholds. Because the same
 * activity swaps layouts, every findViewById must come after the setContentView of the layout that
 * holds that id, or it finds nothing.
 */
public class PersonalForgiveness extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Releases and replaces the player in Global.gdp, so every later stage can stop whatever
        // clip is playing before it starts its own.
        Global.gdp.release();
        // MediaPlayer.create returns a player that is already prepared, so start can follow at
        // once here and in every stage below.
        Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.startup);
    	Global.gdp.start();
     			
		
	}	 
		

    
	/**
	 * Second stage, posted by seekClickHandler. nextInt(100) gives 0..99, so values 0..77 (78 of
	 * 100) move to the connect layout and post Negotiate, while 78..99 (22 of 100) show meldfail
	 * and post nothing further.
	 */
	private Runnable Contact = new Runnable() {
		
	    public void run() {
	    
	    Random randomGenerator = new Random();
	    int randomInt = randomGenerator.nextInt(100);
	    
	    if (randomInt < 78) { 
	    setContentView(R.layout.connect);
	    
	    // Stop and release before reassigning, because once gdp points at the new player the old
	    // clip can no longer be stopped or freed.
	    Global.gdp.stop();
	    Global.gdp.release();
	    Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.contactdial);
    	Global.gdp.start();
    	
		  // The same generator is reused for the delay: nextInt(20) seconds plus 5, so 0 gives
		  // 5000 ms and 19 gives 24000 ms before Negotiate runs.
		  randomInt = randomGenerator.nextInt(20);
	      	Handler mHandler1 = new Handler();
	  		mHandler1.postDelayed(Negotiate,(randomInt*1000) + 5000);
	    } else {
	    				    			
	    // This branch leaves Global.gdp untouched, so the meld clip started in seekClickHandler
	    // keeps playing over the failure screen.
	    setContentView(R.layout.meldfail); 
        // nextInt(2) yields 0 or 1 and only case 1 exists, so the link text is written about half
        // the time and the link view is left as the layout set it otherwise.
        int showlink = new Random().nextInt(2);
            switch (showlink) {
            	case 1: 
            String linkstring ="";    
            // Each of l1..l12 has an equal chance. nextInt(12) never exceeds 11, so the default,
            // which repeats case 11, is not reached. The same block recurs in every later end
            // screen.
            switch (randomGenerator.nextInt(12)) {
	    		case 0:  linkstring = getString(R.string.l1);
                break;
			    case 1:  linkstring = getString(R.string.l2);
					break;
			    case 2:  linkstring = getString(R.string.l3);
					break;
			    case 3:  linkstring = getString(R.string.l4);
					break;
			    case 4:  linkstring = getString(R.string.l5);
			    	break;
			    case 5:  linkstring = getString(R.string.l6);
					break;
			    case 6:  linkstring = getString(R.string.l7);
					break;
			    case 7:  linkstring = getString(R.string.l8);
					break;
			    case 8:  linkstring = getString(R.string.l9);
					break;
			    case 9:  linkstring = getString(R.string.l10);
					break;
			    case 10:  linkstring = getString(R.string.l11);
					break;
			    case 11:  linkstring = getString(R.string.l12);
					break;
            default: linkstring = getString(R.string.l12);
                        break; 
            } 
           // Looked up after setContentView(meldfail), so it finds the link view of the failure
           // layout.
           TextView linkview = findViewById(R.id.link);
             
           linkview.setText(linkstring + " click here to try the full version: "
                    
                   + "  https://market.android.com/details?id=evlanix.apps.ppaid"); 
        
            break;
            }
	    } 
	 }
	};
	
	
	/**
	 * Final stage, posted by Negotiate. failchance is selmod * 1.5, and success needs forgive *
	 * 0.75 > 15 + failchance with forgive in 0..99. For example, selmod 2 gives 18, so forgive
	 * must be at least 25 (75 of 100). selmod 10 gives 30, so forgive must be at least 41 (59 of
	 * 100).
	 */
	private Runnable GodNegot = new Runnable() {

		 public void run() {
			 
			 double failchance =Global.selmod * 1.5;
				
		 
		 Random randomGenerator = new Random();
		 int forgive = randomGenerator.nextInt(100);
		 
		if (forgive * .75 > 15 + failchance) {
					
			// SUCCESS!

			setContentView(R.layout.forgive);

	        // Same half-the-time link block as in Contact, here written into the forgive layout.
	        int showlink = new Random().nextInt(2);
	        

	            switch (showlink) {
	            case 1:
	            	
	              
	            String linkstring ="";            
	           
			    switch (randomGenerator.nextInt(12)) {
			    case 0:  linkstring = getString(R.string.l1);
                 break;
			    case 1:  linkstring = getString(R.string.l2);
					break;
			    case 2:  linkstring = getString(R.string.l3);
					break;
			    case 3:  linkstring = getString(R.string.l4);
					break;
			    case 4:  linkstring = getString(R.string.l5);
			    	break;
			    case 5:  linkstring = getString(R.string.l6);
					break;
			    case 6:  linkstring = getString(R.string.l7);
					break;
			    case 7:  linkstring = getString(R.string.l8);
					break;
			    case 8:  linkstring = getString(R.string.l9);
					break;
			    case 9:  linkstring = getString(R.string.l10);
					break;
			    case 10:  linkstring = getString(R.string.l11);
					break;
			    case 11:  linkstring = getString(R.string.l12);
					break;
	            default: linkstring = getString(R.string.l12);
                        break; }
	            
                TextView linkview = findViewById(R.id.link);
                  
                linkview.setText(linkstring + " click here to try the full version: "
                        
                        + "  https://market.android.com/details?id=evlanix.apps.ppaid");
	    	
	            break;
	            } 
	        
           
	        // forname belongs to the forgive layout set above and shows the spinner label stored
	        // by the listener.
	        final TextView dtnm = findViewById(R.id.forname);
    		dtnm.setText(Global.sin);
	        
	        Global.gdp.stop();       
	        Global.gdp.release();
            Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.forgiveness);
	    	Global.gdp.start();
				
								
		} else {  
		
		
		//FAIL!!!! :(
			
		setContentView(R.layout.deny);
	               

        // Same link block again, now for the deny layout.
        int showlink = new Random().nextInt(2);
        

            switch (showlink) {
            case 1:
            	
              
            String linkstring ="";            
           
		    switch (randomGenerator.nextInt(12)) {
		    case 0:  linkstring = getString(R.string.l1);
             break;
		    case 1:  linkstring = getString(R.string.l2);
				break;
		    case 2:  linkstring = getString(R.string.l3);
				break;
		    case 3:  linkstring = getString(R.string.l4);
				break;
		    case 4:  linkstring = getString(R.string.l5);
		    	break;
		    case 5:  linkstring = getString(R.string.l6);
				break;
		    case 6:  linkstring = getString(R.string.l7);
				break;
		    case 7:  linkstring = getString(R.string.l8);
				break;
		    case 8:  linkstring = getString(R.string.l9);
				break;
		    case 9:  linkstring = getString(R.string.l10);
				break;
		    case 10:  linkstring = getString(R.string.l11);
				break;
		    case 11:  linkstring = getString(R.string.l12);
				break;
            default: linkstring = getString(R.string.l12);
                        break; }
           
            TextView linkview = findViewById(R.id.link);
              
            linkview.setText(linkstring + " click here to try the full version: "
                    
                    + "  https://market.android.com/details?id=evlanix.apps.ppaid");
           
            break;
            }	
     	
	
		
		//build reason text strings
		int soundint = randomGenerator.nextInt(6) + 1;
		// nextInt(31) gives 0..30. A 0 matches no case, so dstring keeps "Forgiveness Denied.",
		// and 1..30 pick f1..f30.
		int msgint = randomGenerator.nextInt(31);
		// Stopped and released before the switch reassigns gdp, since every branch overwrites the
		// reference.
		Global.gdp.stop();
		Global.gdp.release();
		
		String dstring = "Forgiveness Denied.";
	
		
		// nextInt(6) + 1 gives 1..6, one case each for fail1..fail6.
		switch (soundint) {    
			case 1: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.fail1);
					break;
					
			case 2: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.fail2);
					break;
					
			case 3: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.fail3);
					break;
					
			case 4: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.fail4);
					break;
					
			case 5: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.fail5);
					break;
					
			case 6: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.fail6);
					break;
					
			// Not reached, because soundint is always 1..6, but it keeps gdp assigned whatever the
			// switch receives.
			default: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.fail1);
					break;
						
		}
		
		
	    // denyname and denyreason are both in the deny layout, so these lookups depend on
	    // setContentView(deny) having run earlier in this branch.
	    final TextView dtnm = findViewById(R.id.denyname);
		
	    switch (msgint) {
	    
	    case 1:  dstring = getString(R.string.f1);
		break;
		
	    case 2:  dstring = getString(R.string.f2);
		break;
		
	    case 3:  dstring = getString(R.string.f3);
		break;
		
	    case 4:  dstring = getString(R.string.f4);
		break;
		
	    case 5:  dstring = getString(R.string.f5);
	    	break;
	    	
	    case 6:  dstring = getString(R.string.f6);
		break;
		
	    case 7:  dstring = getString(R.string.f7);
		break;
		
	    case 8:  dstring = getString(R.string.f8);		
		break;
		
	    case 9:  dstring = getString(R.string.f9);
		break;
		
	    case 10:  dstring = getString(R.string.f10);
	    	break;
	    	
	    case 11:  dstring = getString(R.string.f11);
		break;
		
	    case 12:  dstring = getString(R.string.f12);
		break;
		
	    case 13:  dstring = getString(R.string.f13);		
		break;
		
	    case 14:  dstring = getString(R.string.f14);
		break;
		
	    case 15:  dstring = getString(R.string.f15);
	    	break;   	
	    case 16:  dstring = getString(R.string.f16);
		break;
		
	    case 17:  dstring = getString(R.string.f17);
		break;
		
	    case 18:  dstring = getString(R.string.f18);		
		break;
		
	    case 19:  dstring = getString(R.string.f19);
		break;
		
	    case 20:  dstring = getString(R.string.f20);
	    	break;
	    	
	    case 21:  dstring = getString(R.string.f21);
		break;
		
	    case 22:  dstring = getString(R.string.f22);
		break;
		
	    case 23:  dstring = getString(R.string.f23);		
		break;
		
	    case 24:  dstring = getString(R.string.f24);
		break;
		
	    case 25:  dstring = getString(R.string.f25);
	    	break;   	
	    case 26:  dstring = getString(R.string.f26);
		break;
		
	    case 27:  dstring = getString(R.string.f27);
		break;
		
	    case 28:  dstring = getString(R.string.f28);		
		break;
		
	    case 29:  dstring = getString(R.string.f29);
		break;
		
	    case 30:  dstring = getString(R.string.f30);
	    	break;
		}
   	    
		final TextView dtview = findViewById(R.id.denyreason);
		
		dtnm.setText(Global.sin);
		
		dtview.setText(dstring);
	    	
		// Started only after both texts are set; the player comes from the soundint switch, which
		// ran after the old one was released.
		Global.gdp.start();
			

	      }
		  }	
	};
	
	
	
	
	/**
	 * Third stage, posted by Contact. Of 0..99, values 0..69 (70) post GodNegot, 70..82 (13) end
	 * on cden with a d message and den clip, and 83..99 (17) end on clost with a t message and ta
	 * clip.
	 */
	private Runnable Negotiate = new Runnable() {

		 public void run() {
			 
		 Random randomGenerator = new Random();
		 int randomInt = randomGenerator.nextInt(100);
		
						
		if (randomInt <  70) {
			
			//SUCCESS!
			   
			final TextView dts = findViewById(R.id.mlabel);
    		// No setContentView here: mlabel and mlabel2 are rewritten in the connect layout
    		// Contact set, and the contactdial clip keeps playing while GodNegot waits.
    		dts.setText("Connected to the mind of GOD!  Negotiating forgiveness on your behalf.");
    		final TextView dtt = findViewById(R.id.mlabel2);
    		dtt.setText("Depending on the severity of your sin, this could take a while.  Your mind is now in direct communication with GOD.  It is even more important for you to concentrate on having a penitent heart.  Please wait while negotiations proceed...");
    		
    		
    		
    		
			// Java's nextInt needs a positive bound. By the listener and seekClickHandler checks,
			// selmod is 2..10 when the chain runs, so the delay is n*350 + 10000 ms, e.g. 10000 to
			// 13150 ms for selmod 10.
			randomInt = randomGenerator.nextInt(Global.selmod);
			
			Handler mHandler1 = new Handler();
	    	mHandler1.postDelayed(GodNegot,(randomInt*350) + 10000);
								
		  } else if (randomInt < 83)  {  
		
		
		
			//SYSTEM BUSY!!!! :(
				
			setContentView(R.layout.cden);
		               

	        // Same link block, here on the cden layout.
	        int showlink = new Random().nextInt(2);
	        

	            switch (showlink) {
	            case 1:
	            	
	              
	            String linkstring ="";            
	           
			    switch (randomGenerator.nextInt(12)) {
			    case 0:  linkstring = getString(R.string.l1);
                 break;
			    case 1:  linkstring = getString(R.string.l2);
					break;
			    case 2:  linkstring = getString(R.string.l3);
					break;
			    case 3:  linkstring = getString(R.string.l4);
					break;
			    case 4:  linkstring = getString(R.string.l5);
			    	break;
			    case 5:  linkstring = getString(R.string.l6);
					break;
			    case 6:  linkstring = getString(R.string.l7);
					break;
			    case 7:  linkstring = getString(R.string.l8);
					break;
			    case 8:  linkstring = getString(R.string.l9);
					break;
			    case 9:  linkstring = getString(R.string.l10);
					break;
			    case 10:  linkstring = getString(R.string.l11);
					break;
			    case 11:  linkstring = getString(R.string.l12);
					break;
	            default: linkstring = getString(R.string.l12);
	                        break; }
	           
	            TextView linkview = findViewById(R.id.link);
	              
	            linkview.setText(linkstring + " click here to try the full version: "
	                    
	                    + "  https://market.android.com/details?id=evlanix.apps.ppaid");
	           
	            break;
	            }	
	     	
		
		//build reason text strings
		
		int soundint = randomGenerator.nextInt(9) + 1;
		// As in GodNegot, the message roll is separate from the sound roll, so any clip can pair
		// with any message.
		int msgint = randomGenerator.nextInt(21);
		Global.gdp.stop();
		Global.gdp.release();
		
		// Kept when msgint is 0. Otherwise 1..20 replace it with d1..d20.
		String dstring = "Connection Denied.";
	
		
		switch (soundint) {    
			// Same layout as the fail clips: 1..9 play den1..den9.
			case 1: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den1);
					break;
			case 2: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den2);
					break;		
			case 3: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den3);
					break;		
			case 4: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den4);
					break;				
			case 5: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den5);
					break;				
			case 6: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den6);
					break;
			case 7: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den7);
					break;
			case 8: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den8);
					break;
			case 9: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den9);
					break;														
			default: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.den1);
					break;						
		}
		
		switch (msgint) {
	    
	    case 1:  dstring = getString(R.string.d1);
		break;		
	    case 2:  dstring = getString(R.string.d2);
		break;		
	    case 3:  dstring = getString(R.string.d3);
		break;		
	    case 4:  dstring = getString(R.string.d4);
		break;		
	    case 5:  dstring = getString(R.string.d5);
	    	break;	    	
	    case 6:  dstring = getString(R.string.d6);
		break;		
	    case 7:  dstring = getString(R.string.d7);
		break;		
	    case 8:  dstring = getString(R.string.d8);		
		break;		
	    case 9:  dstring = getString(R.string.d9);
		break;		
	    case 10:  dstring = getString(R.string.d10);
	    	break;	    	
	    case 11:  dstring = getString(R.string.d11);
		break;		
	    case 12:  dstring = getString(R.string.d12);
		break;		
	    case 13:  dstring = getString(R.string.d13);		
		break;		
	    case 14:  dstring = getString(R.string.d14);
		break;		
	    case 15:  dstring = getString(R.string.d15);
	    	break;   	
	    case 16:  dstring = getString(R.string.d16);
		break;		
	    case 17:  dstring = getString(R.string.d17);
		break;		
	    case 18:  dstring = getString(R.string.d18);		
		break;		
	    case 19:  dstring = getString(R.string.d19);
		break;		
	    case 20:  dstring = getString(R.string.d20);
	    	break;
		}
   	    
		// dreason belongs to cden, which was set at the top of this branch.
		final TextView dtview = findViewById(R.id.dreason);
		
		dtview.setText(dstring);
	    	
		Global.gdp.start();
			

	      }  else {
	    	  
	    	//cant find god
	    	  
	    	  setContentView(R.layout.clost);
	    	  
	            

	            // Same link block once more, on the clost layout.
	            int showlink = new Random().nextInt(2);
	            

	                switch (showlink) {
	                case 1:
	                	
	                  
	                String linkstring ="";            
	               
			    	switch (randomGenerator.nextInt(12)) {
			    		case 0:  linkstring = getString(R.string.l1);
		                 break;
					    case 1:  linkstring = getString(R.string.l2);
							break;
					    case 2:  linkstring = getString(R.string.l3);
							break;
					    case 3:  linkstring = getString(R.string.l4);
							break;
					    case 4:  linkstring = getString(R.string.l5);
					    	break;
					    case 5:  linkstring = getString(R.string.l6);
							break;
					    case 6:  linkstring = getString(R.string.l7);
							break;
					    case 7:  linkstring = getString(R.string.l8);
							break;
					    case 8:  linkstring = getString(R.string.l9);
							break;
					    case 9:  linkstring = getString(R.string.l10);
							break;
					    case 10:  linkstring = getString(R.string.l11);
							break;
					    case 11:  linkstring = getString(R.string.l12);
							break;
			            default: linkstring = getString(R.string.l12);
			                        break; }
			           TextView linkview = findViewById(R.id.link);
			              
			            linkview.setText(linkstring + " click here to try the full version: "
			                    
			                    + "  https://market.android.com/details?id=evlanix.apps.ppaid");
			           
			            break;
			            }
			     	
				
				
				//build reason text strings
				
				
				int soundint = randomGenerator.nextInt(7) + 1;
				// nextInt(21) gives 0..20; the ta switch above only uses 1..7 from soundint, and
				// its default is not reached.
				int msgint = randomGenerator.nextInt(21);
				Global.gdp.stop();
				Global.gdp.release();
				
				// Kept when msgint is 0. Otherwise 1..20 replace it with t1..t20.
				String dstring = "Connection failed.";
				

				switch (soundint) {    
					case 1: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.ta1);
							break;
					case 2: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.ta2);
							break;		
					case 3: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.ta3);
							break;		
					case 4: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.ta4);
							break;				
					case 5: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.ta5);
							break;				
					case 6: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.ta6);
							break;
					case 7: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.ta7);
							break;
										
									
					default: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.ta1);
							break;						
				}
				
	             
			    switch (msgint) {
			    
			    case 1:  dstring = getString(R.string.t1);
				break;
				
			    case 2:  dstring = getString(R.string.t2);
				break;
				
			    case 3:  dstring = getString(R.string.t3);
				break;
				
			    case 4:  dstring = getString(R.string.t4);
				break;
				
			    case 5:  dstring = getString(R.string.t5);
			    	break;
			    	
			    case 6:  dstring = getString(R.string.t6);
				break;
				
			    case 7:  dstring = getString(R.string.t7);
				break;
				
			    case 8:  dstring = getString(R.string.t8);		
				break;
				
			    case 9:  dstring = getString(R.string.t9);
				break;
				
			    case 10:  dstring = getString(R.string.t10);
			    	break;
			    	
			    case 11:  dstring = getString(R.string.t11);
				break;
				
			    case 12:  dstring = getString(R.string.t12);
				break;
				
			    case 13:  dstring = getString(R.string.t13);		
				break;
				
			    case 14:  dstring = getString(R.string.t14);
				break;
				
			    case 15:  dstring = getString(R.string.t15);
			    	break;   	
			    case 16:  dstring = getString(R.string.t16);
				break;
				
			    case 17:  dstring = getString(R.string.t17);
				break;
				
			    case 18:  dstring = getString(R.string.t18);		
				break;
				
			    case 19:  dstring = getString(R.string.t19);
				break;
				
			    case 20:  dstring = getString(R.string.t20);
			    	break;
				}
		   	    
			// clreason belongs to clost, set at the start of this branch.
			final TextView dtview = findViewById(R.id.clreason);
			
			dtview.setText(dstring);
			    	
			Global.gdp.start();
	    	    	
	      }
		  }	
	};
	
	
	
	
	
	/**
	 * Static state shared by the spinner listener, the click handlers and the three Runnables. It
	 * sits on the class, not on any view, so it survives every layout swap.
	 */
	public static class Global {
		/**
		 * Spinner position of the current choice, where 0 means none. The listener writes 2..10
		 * for choices that may proceed and values above 11 for refused ones. It also sets
		 * GodNegot's odds, Negotiate's delay and the spinner's restored selection.
		 */
		public static int selmod = 0;
		/**
		 * Label of the chosen spinner item, or "blank" when no valid choice is held; shown on the
		 * forgive and deny screens and tested by seekClickHandler.
		 */
		public static String sin = "blank";
		public static String sindesc = "blank";
		/**
		 * Holds exactly one current clip. Each stage stops and releases it, then points it at a new
		 * player.
		 */
		public static MediaPlayer gdp = new MediaPlayer();
	}
	
	
   
	
	
	// Frees each gong player once its clip has played, since no reference to it is kept.
	private MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	
	/**
	 * The gong gets its own player, freed by releaseWhenDone, so the clip in gdp is not
	 * interrupted. Then the sin layout replaces the current one, the spinner is filled from
	 * sin_array, and setSelection(selmod) puts back the previous choice.
	 */
	public void mainClickHandler(View target){
	
		MediaPlayer bp = MediaPlayer.create(getBaseContext(), R.raw.gong);
		bp.setOnCompletionListener(releaseWhenDone);
    	bp.start();
    
    	
    	
    	  setContentView(R.layout.sin);
    	 	
    	  	
         Spinner spinner = findViewById(R.id.spinner);
         ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                 this, R.array.sin_array, android.R.layout.simple_spinner_item);
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         spinner.setAdapter(adapter);
         spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
         spinner.setSelection(Global.selmod);
    }


    /**
     * Starts the chain when a valid choice is held: meld layout, one of meld1..meld6, then Contact
     * after nextInt(21) seconds plus 7, so 0 gives 7000 ms and 20 gives 27000 ms. Otherwise it
     * only shows a toast.
     */
    public void seekClickHandler(final View target) throws InterruptedException{
    
    	 
    	 	
    	 if (Global.sin != "blank" && Global.selmod < 11) {
    	  setContentView(R.layout.meld);
    	  
    	  Random randomGenerator = new Random();
    	  int soundint = randomGenerator.nextInt(6) + 1;
    	  // gdp is stopped and released before the switch reassigns it, the same pattern every
    	  // stage follows.
    	  Global.gdp.stop();
    	  Global.gdp.release();
    	  switch (soundint) {
			
			case 1: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.meld1);
					break;
			case 2: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.meld2);
					break;		
			case 3: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.meld3);
					break;		
			case 4: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.meld4);
					break;				
			case 5: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.meld5);
					break;				
			case 6: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.meld6);
					break;
			
						
			default: Global.gdp = MediaPlayer.create(getBaseContext(), R.raw.meld1);
					break;						
		}
	    	 Global.gdp.start();

	    	 int randomInt = randomGenerator.nextInt(21);
	    	 Handler mHandler1 = new Handler();
	    	 mHandler1.postDelayed(Contact,(randomInt*1000) + 7000);
    	 	} else {
    	 		// selmod above 11 comes from the listener's refused branch, so those choices get
    	 		// the purchase toast; every other failed check gets the prompt to choose.
    	 		if (Global.selmod > 11) {
    	 		Toast.makeText(getBaseContext(), "Please purchase the full version to seek forgiveness for " + Global.sin, Toast.LENGTH_LONG).show();
    	 		} else {
    	 		 Toast.makeText(getBaseContext(), "Please select a sin from the menu.", Toast.LENGTH_LONG).show();
    	 		}
    	 	}
    }

    /**
     * Stops the shared clip, finishes the activity, then System.exit(1) ends the process, so any
     * Runnable still waiting in a Handler never runs.
     */
    public void cancelClickHandler(final View target) throws InterruptedException { 
    
    	Global.gdp.stop();
    	this.finish();
    	System.exit(1);
    }
    
    /**
     * Maps spinner positions to three outcomes. Positions 2..10 are stored, confirmed with a toast
     * and a gong. Positions above 11 are stored with a refusal toast. Positions 0, 1 and 11 reset
     * the choice to none.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
            View view, int pos, long id) {
        	
        	// Only 2..10 pass this test, which is why GodNegot and Negotiate see selmod in that
        	// range.
        	if (pos > 1 && pos <11 && pos != 11 && pos != 36 && pos != 46 && pos != 54 && pos != 61) {
        		 Global.selmod = pos;
        		 Global.sin = parent.getItemAtPosition(pos).toString();
        		 Toast.makeText(parent.getContext(), "If you have committed the sin of " + Global.sin + ", you may click 'Seek Forgiveness' now.", Toast.LENGTH_LONG).show();
        		 MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.gong);
        		 mp.setOnCompletionListener(releaseWhenDone);
        		 mp.start();
        	} else if (pos > 11) {
        		
        		 // Storing a value above 11 is what makes seekClickHandler show the purchase toast
        		 // instead of starting the chain.
        		 Global.selmod = pos;		
        		 Global.sin = parent.getItemAtPosition(pos).toString();  
        		 Toast.makeText(parent.getContext(), "Forgiveness for the sin of " + Global.sin + " is only available in the full (Tithed) version of Gods Bible Forgiveness!", Toast.LENGTH_LONG).show();
        		 
        		 } else {
        			 // Resetting both fields makes seekClickHandler fall through to the "select a
        			 // sin" toast.
        			 Global.selmod = 0;
        		 	 Global.sin = "blank";
            		 
        	}
               
        	  
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }
    
	}
