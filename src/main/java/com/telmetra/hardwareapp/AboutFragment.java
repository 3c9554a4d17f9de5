/*
 * Builds the About tab page, which wires the logo tap and the rate button to SocialLinks helpers
 * and, on API 11 or later, slowly enlarges the logo. Each tap gives a 50 ms vibration before the
 * helper runs. Any Exception thrown by a helper or by the animator setup is logged under the
 * "exception" tag and swallowed, so a failed launch leaves the page as it is.
 */
package com.telmetra.hardwareapp;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class AboutFragment extends Fragment {
    /**
     * The view references are looked up again on every onCreateView call, so they always point at
     * the latest inflated layout.
     */
    private ImageView logoImage;
    Vibrator vibrator;
    Button rateButton;
    /**
     * The two animators are stored in fields, but only onCreateView sets and starts them.
     */
    ObjectAnimator scaleXAnimator;
    ObjectAnimator scaleYAnimator;
    /**
     * Inflates with attachToRoot false because the pager attaches the returned view itself, then
     * wires both listeners before returning the view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aboutView = inflater.inflate(R.layout.activity_about, container, false);
        logoImage = (ImageView) aboutView.findViewById(R.id.imgLogo);
        rateButton=(Button)aboutView.findViewById(R.id.btnrate5);
        vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Tapping the logo calls SocialLinks.showAbout with the hosting activity.
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    vibrator.vibrate(50);
                    SocialLinks.showAbout(getActivity());
                }catch (ActivityNotFoundException e){Log.e("exception",""+e);
                }catch (IllegalStateException e){Log.e("exception",""+e);
                }catch (IllegalArgumentException e){Log.e("exception",""+e);
                }catch (SecurityException e){Log.e("exception",""+e);
                }catch (NullPointerException e){Log.e("exception",""+e);
                }catch (Exception e){Log.e("exception",""+e);}
            }
        });
        // Same pattern as the logo listener, but calls SocialLinks.rateApp.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    vibrator.vibrate(50);
                    SocialLinks.rateApp(getActivity());
                }catch (ActivityNotFoundException e){Log.e("exception",""+e);
                }catch (IllegalStateException e){Log.e("exception",""+e);
                }catch (IllegalArgumentException e){Log.e("exception",""+e);
                }catch (SecurityException e){Log.e("exception",""+e);
                }catch (NullPointerException e){Log.e("exception",""+e);
                }catch (Exception e){Log.e("exception",""+e);}
            }
        });
        // ObjectAnimator and the scaleX and scaleY properties need API 11, HONEYCOMB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // With a single value, ofFloat animates from the view's current scale to 2.5, so a
                // logo at the default 1.0 grows to two and a half times its size.
                scaleXAnimator = ObjectAnimator.ofFloat(logoImage, "scaleX", 2.5f);
                scaleYAnimator = ObjectAnimator.ofFloat(logoImage, "scaleY", 2.5f);
                // Both animators use the same 4000 ms duration and are started one after the
                // other, so width and height grow together and the logo keeps its proportions.
                scaleXAnimator.setDuration(4000);
                scaleYAnimator.setDuration(4000);
                scaleXAnimator.start();
                scaleYAnimator.start();
            }catch (ActivityNotFoundException e){Log.e("exception",""+e);
            }catch (IllegalStateException e){Log.e("exception",""+e);
            }catch (IllegalArgumentException e){Log.e("exception",""+e);
            }catch (SecurityException e){Log.e("exception",""+e);
            }catch (NullPointerException e){Log.e("exception",""+e);
            }catch (Exception e){Log.e("exception",""+e);}
        }
        // The animation runs again whenever the pager re-creates this view.
        return aboutView;
    }

}
