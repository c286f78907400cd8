/*
 * Shows a banner dialog built from an app asset until the banner is clicked, and a styled toast on
 * later calls. InfoBox reads the boolean "start" from the private "toast" preferences and picks
 * between the toast and StartToast's dialog. Clicking the banner stores start as false and opens
 * LINK in a viewer, so later InfoBox calls show only the toast. Of the dialog's two buttons, one
 * just closes it and the other opens Omode's info alert.
 */
package info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class ModInfo
{

    private static String IMAGE_NAME     = "5p.car";

    private static String OMODE_MESSAGE	    = "Mod made for the site mods.example";
    private static String OMODE_BUTTON_TEXT = "OK";
    private static String OMODE_TITLE_TEXT  = "Info";	

    private static String BUTTON2_TEXT	    = "Mod info";
    private static String BUTTON_TEXT	    = "Play now";
    private static String TITLE				= "Click on the banner to remove it"; 
    private static String BACKGROUND	    = "#FFFFFF";
    private static String MESSAGE	        = "<b><font color=#FFFFFF>Modified for mods.example</font>";
    private static String LINK				= "http://mods.example";


    // Shows the banner dialog until the banner has been clicked once, then only a toast
    public static void InfoBox(Context context)
    {
        // A fresh install has no key, so start is true and the banner dialog shows.
        SharedPreferences prefs = context.getSharedPreferences("toast", Context.MODE_PRIVATE);
    	boolean start = prefs.getBoolean("start", true);	
    	if (!start) 
        {
    		// Html.fromHtml renders MESSAGE's bold and font tags, so the toast shows styled text
    		// rather than the literal markup.
    		Toast toast = Toast.makeText(context, Html.fromHtml(MESSAGE), Toast.LENGTH_LONG);
    		toast.show(); 
        }
        else
        {
    		StartToast(context);
    	}		
    }

	
    public static void Omode(Context context)
    {
    	AlertDialog alertbox = new AlertDialog.Builder(context).create();
    	alertbox.setTitle(OMODE_TITLE_TEXT); 
    	alertbox.setMessage(OMODE_MESSAGE);
    	alertbox.setButton(OMODE_BUTTON_TEXT, new OmodeOkListener());
    	alertbox.show(); 
    }

    static class OmodeOkListener implements DialogInterface.OnClickListener {
	    public void onClick(DialogInterface dialog, int which) {
	    }
    }


    public static void StartToast(Context context)
    {  
    	RelativeLayout rl = new RelativeLayout(context);	  
    	ImageView image = new ImageView(context);
        // Try-with-resources closes the asset stream; if the asset cannot be opened or read, the
        // error is printed, the image view stays empty and the dialog still shows.
        try (InputStream stream = context.getAssets().open(IMAGE_NAME))
        {
            image.setImageDrawable(Drawable.createFromStream(stream, null));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		// The banner fills the layout's width and takes its height from the image.
		image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        image.setOnClickListener(new BannerClickListener(context));
    	rl.addView(image);	  
    	rl.setBackgroundColor(Color.parseColor(BACKGROUND));  
    	AlertDialog ad = new AlertDialog.Builder(context).create();
    	ad.setView(rl);
    	// Back presses and outside taps cannot dismiss it, so the user leaves through one of the
    	// two buttons.
    	ad.setCancelable(false);
    	ad.setTitle(TITLE);
    	ad.setButton(BUTTON_TEXT, new IgnoreClickListener());
    	ad.setButton2(BUTTON2_TEXT, new ModInfoClickListener(context));
        ad.show();
    }

    private static class BannerClickListener implements View.OnClickListener {
        private final Context context;

        BannerClickListener(Context context) {
            this.context = context;
        }

        public void onClick(View view) 
        {
            SharedPreferences prefs = context.getSharedPreferences("toast", Context.MODE_PRIVATE);
            // commit writes synchronously, so the flag is stored before the link opens; the dialog
            // itself stays up after this click.
            prefs.edit().putBoolean("start", false).commit();
            Intent link = new Intent(Intent.ACTION_VIEW,Uri.parse(LINK));	        
            context.startActivity(link);
        }
    }

    private static class IgnoreClickListener implements DialogInterface.OnClickListener
    {
    	/**
    	 * The button's default dismissal of the dialog is the whole effect.
    	 */
    	public void onClick(DialogInterface dialog, int which) {}
    }


    private static class ModInfoClickListener implements DialogInterface.OnClickListener
    {
        private final Context context;

        ModInfoClickListener(Context context) {
            this.context = context;
        }

        public void onClick(DialogInterface dialog, int which)
    	{
            // The banner dialog closes on this button press, and the info alert opens in its
            // place.
            ModInfo.Omode(context); 
        }
    }  
}
