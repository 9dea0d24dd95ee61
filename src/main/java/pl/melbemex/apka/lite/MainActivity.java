/*
 * Collects engine and injection settings (rail type, timing, impedance, injection system, cylinder
 * count, pressure, and power with its unit), stores each choice as its displayed string in the
 * "appData" SharedPreferences, and computes a result shown in millimetres. onCreate restores the
 * saved strings into the TextViews, and setValues turns that text into the numeric floOu* fields.
 * Each change dialog then updates its TextView, saves it, and updates the matching numeric field,
 * except timing, which result() reads from its TextView each time. result() combines these inputs
 * into four terms, A to D, and sums them. The demo field is set to 1 at startup; in that mode some
 * buttons are greyed out and some choices are narrowed.
 */
package pl.melbemex.apka.lite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds the "appData" store; every "remembered*" key holds the exact text shown in the
     * matching TextView, so the text-matching in setValues can read it back.
     */
    SharedPreferences mPrefs;
    /**
     * Shared editor field, reassigned from mPrefs.edit() before every save in the dialog
     * callbacks.
     */
    SharedPreferences.Editor editor;

    /**
     * True for two seconds after the first Back press; onBackPressed exits only while it is set.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Mode flag set in onCreate. A value of 1 greys out the rail and pressure buttons and shows a
     * toast instead of their dialogs. It also limits cylinders to 4–6 and the power hundreds digit
     * to 0–1. A value of 3 hides the banner and skips ads().
     */
    float demo;

    ImageButton resultButton;
    ImageButton changeRailButton;
    ImageButton changeTimingButton;
    ImageButton changeImpedanceButton;
    ImageButton changeInjSystemButton;
    ImageButton changeCylindersButton;
    ImageButton changePressureButton;
    ImageButton changePowerButton;

    TextView tvRail;
    TextView tvTiming;
    TextView tvImpedance;
    TextView tvSystem;
    TextView tvCylinders;
    TextView tvPressure;
    TextView tvPower;
    TextView tvPowerUnit;

    Context context;

    //Variables to calculate
    //Input
    float floOuTiming;
    /**
     * Rail offset added to the timing value in result(): +1 for railBr, 0 for railValtek, -1 for
     * any other rail.
     */
    float floOuTimingAdd;
    /**
     * Impedance index 1, 2 or 3; result() turns it into 0, 0.05 or 0.10.
     */
    float floOuImpedance;
    /**
     * Per-cylinder factor for the injection system: 0.009 for sequential, 0.0045 for
     * semi-synchronous, 0 otherwise.
     */
    float floOuSystem;
    /**
     * Cylinder count parsed from the chosen label; the mappings only ever give 1 to 12, so the
     * division in result() never divides by zero.
     */
    float floOuCylinders;
    /**
     * Pressure offset from 0 (bar10) down to -3; result() scales it by 0.1.
     */
    float floOuPressure;
    /**
     * Power value used in the calculation. When the unit is "kW", it is multiplied by 1.3596, so
     * the stored text and this field can differ.
     */
    float floOuPower;

    /**
     * Intermediate values recomputed on every result() call and kept as fields.
     */
    float floValPowerPerCylinder;
    float floValPowerPerTiming;
    float floValImpedance;
    float floValSystem;

    /**
     * The four summed terms of the result; see result() for how each is derived.
     */
    float floOblA;
    float floOblB;
    float floOblC;
    float floOblD;

    float floResult;

    InterstitialAd mInterstitialAd;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Must be set before addClickListeners() and the ads check, because both read it.
        demo = 1;

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvRail = findViewById(R.id.textViewRail);
        tvTiming = findViewById(R.id.textViewTiming);
        tvImpedance = findViewById(R.id.textViewImpedance);
        tvSystem = findViewById(R.id.textViewSystem);
        tvCylinders = findViewById(R.id.textViewCylinders);
        tvPressure = findViewById(R.id.textViewPressure);
        tvPower = findViewById(R.id.textViewPower);
        tvPowerUnit = findViewById(R.id.textViewPowerUnit);

        addClickListeners();

        // Ads load unless demo is 3; with 3 the banner view is removed from the layout.
        if (demo != 3)
            ads();
        else
            findViewById(R.id.adView).setVisibility(View.GONE);

        //Restore saved values, or defaults on first run:
        mPrefs = getSharedPreferences("appData", MODE_PRIVATE);

        // Each field falls back to a default on first run or after a reset. The defaults are
        // Valtek rail, timing 14, 3 ohm, sequential, 4 cylinders, 10 bar and power 100.
        tvRail.setText(mPrefs.getString("rememberedRail", getString(R.string.railValtek)));
        tvTiming.setText(mPrefs.getString("rememberedTiming", "14"));
        tvImpedance.setText(mPrefs.getString("rememberedImpedance", getString(R.string.ohm3)));
        tvSystem.setText(mPrefs.getString("rememberedSystem", getString(R.string.textSysSeqence)));
        tvCylinders.setText(mPrefs.getString("rememberedCylinders", getString(R.string.cyl4)));
        tvPressure.setText(mPrefs.getString("rememberedPressure", getString(R.string.bar10)));
        tvPower.setText(mPrefs.getString("rememberedPower", "100"));
        tvPowerUnit.setText(mPrefs.getString("rememberedPowerUnit", getString(R.string.textUnitPower)));

        // Runs only after every TextView has text, since it derives all numeric inputs from that
        // text.
        setValues();
    }

    /**
     * Set values to prepare for calculate.
     */
    public void setValues() {
        // The power text holds digits only, because changePower writes it from an int, so integer
        // parsing works. For example, "100" becomes 100.0.
        floOuPower = Integer.parseInt(tvPower.getText().toString());

        if (tvPowerUnit.getText().toString().equals("kW")) {
            // Unit conversion applied only when the stored unit is exactly "kW". For example, 100
            // kW becomes 135.96.
            floOuPower *= 1.3596;
        }

        // Maps the pressure label to an offset; any text other than bar10, bar11 or bar12 falls to
        // -3.
        if (tvPressure.getText().toString().equals(getString(R.string.bar10))) {
            floOuPressure = 0;
        } else if (tvPressure.getText().toString().equals(getString(R.string.bar11))) {
            floOuPressure = -1;
        } else if (tvPressure.getText().toString().equals(getString(R.string.bar12))) {
            floOuPressure = -2;
        } else {
            floOuPressure = -3;
        }

        // Label-to-count mapping that must stay in step with changeCylinders; any unmatched label
        // becomes 12.
        if (tvCylinders.getText().toString().equals(getString(R.string.cyl1))) {
            floOuCylinders = 1;
        } else if (tvCylinders.getText().toString().equals(getString(R.string.cyl2))) {
            floOuCylinders = 2;
        } else if (tvCylinders.getText().toString().equals(getString(R.string.cyl3))) {
            floOuCylinders = 3;
        } else if (tvCylinders.getText().toString().equals(getString(R.string.cyl4))) {
            floOuCylinders = 4;
        } else if (tvCylinders.getText().toString().equals(getString(R.string.cyl5))) {
            floOuCylinders = 5;
        } else if (tvCylinders.getText().toString().equals(getString(R.string.cyl6))) {
            floOuCylinders = 6;
        } else if (tvCylinders.getText().toString().equals(getString(R.string.cyl8))) {
            floOuCylinders = 8;
        } else if (tvCylinders.getText().toString().equals(getString(R.string.cyl10))) {
            floOuCylinders = 10;
        } else {
            floOuCylinders = 12;
        }

        // Synchronous injection, and any unrecognised label, gets factor 0.
        if (tvSystem.getText().toString().equals(getString(R.string.textSysSeqence))) {
            floOuSystem = 0.009f;
        } else if (tvSystem.getText().toString().equals(getString(R.string.textSysSemisyn))) {
            floOuSystem = 0.0045f;
        } else {
            floOuSystem = 0;
        }

        // Any label other than ohm1 or ohm2 is treated as 3.
        if (tvImpedance.getText().toString().equals(getString(R.string.ohm1))) {
            floOuImpedance = 1;
        } else if (tvImpedance.getText().toString().equals(getString(R.string.ohm2))) {
            floOuImpedance = 2;
        } else {
            floOuImpedance = 3;
        }

        // The same rail mapping appears in changeRail; the two must agree, or a restored value
        // would differ from a freshly picked one.
        if (tvRail.getText().toString().equals(getString(R.string.railBr))) {
            floOuTimingAdd = 1;
        } else if (tvRail.getText().toString().equals(getString(R.string.railValtek))) {
            floOuTimingAdd = 0;
        } else {
            floOuTimingAdd = -1;
        }

    }

    /**
     * Make ads for app.
     */
    public void ads() {
        // Builds a new interstitial each time this runs and shows it from onAdLoaded as soon as it
        // arrives.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        if (mInterstitialAd.isLoaded())
            mInterstitialAd.show();

        // The ad is shown in the load callback, so it appears whenever loading finishes, not at a
        // fixed point in the UI flow.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        // One AdRequest is reused for both the banner view and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Add click listeners to ImageButtons.
     */
    public void addClickListeners() {
        resultButton = findViewById(R.id.fab);
        resultButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                result(v);
            }
        });

        changeRailButton = findViewById(R.id.buttonRail);
        changeRailButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeRail(v);
            }

        });

        // In demo mode the rail button keeps its click listener but looks inactive; changeRail
        // then only shows a toast.
        if (demo == 1) {
            Drawable originalIcon = getResources().getDrawable(R.drawable.ic_more_horiz_black_36dp);
            Drawable icon = convertDrawableToGrayScale(originalIcon);
            changeRailButton.setImageDrawable(icon);
            changeRailButton.setBackground(getResources().getDrawable(R.drawable.unactive_button));
        }

        changeImpedanceButton = findViewById(R.id.buttonImpedance);
        changeImpedanceButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeImpedance(v);
            }

        });

        changeCylindersButton = findViewById(R.id.buttonCylinders);
        changeCylindersButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeCylinders(v);
            }
        });

        changePowerButton = findViewById(R.id.buttonPower);
        changePowerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changePower(v);
            }
        });

        changeTimingButton = findViewById(R.id.buttonTiming);
        changeTimingButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeTiming(v);
            }
        });

        changeInjSystemButton = findViewById(R.id.buttonSystem);
        changeInjSystemButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changeInjSystem(v);
            }
        });

        changePressureButton = findViewById(R.id.buttonPressure);
        changePressureButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                changePressure(v);
            }
        });

        if(demo == 1) {
            Drawable originalIcon = getResources().getDrawable(R.drawable.ic_more_horiz_black_36dp);
            Drawable icon = convertDrawableToGrayScale(originalIcon);
            changePressureButton.setImageDrawable(icon);
            changePressureButton.setBackground(getResources().getDrawable(R.drawable.unactive_button));
        }
    }

    /**
     * Converts Drawable to gray color.
     */
    public static Drawable convertDrawableToGrayScale(Drawable drawable) {
        // A null drawable passes through as null instead of throwing.
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the grey filter does not change other
        // drawables loaded from the same resource.
        Drawable res = drawable.mutate();
        // SRC_IN keeps the icon's alpha shape and replaces its colour with grey.
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_info) {
            startActivity(new Intent(this, Informacje.class));
        } else if (id == R.id.action_reset) {
            // Wipes every saved choice. recreate() then runs onCreate again, which restores the
            // defaults and reruns setValues.
            getSharedPreferences("appData", MODE_PRIVATE).edit().clear().commit();
            recreate();
            Toast.makeText(this, R.string.toastFactorySett, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_rate) {
            launchMarket();
        }

        // Handled items still fall through to the superclass, whose return value is passed back.
        return super.onOptionsItemSelected(item);
    }

    private void launchMarket() {
        // Opens the store page for this package through the market scheme; if no app handles it, a
        // toast appears instead of a crash.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Change rail type.
     */
    public void changeRail(View view) {
        // The three rail choices; the order here sets the order in the dialog.
        final CharSequence[] railtype = {getString(R.string.railBr), getString(R.string.railRail),
                getString(R.string.railValtek)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.textAlertTitleRail);
        builder.setIcon(R.mipmap.ic_rail_black_24dp);
        builder.setItems(railtype, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                tvRail.setText(railtype[item]);
                editor = mPrefs.edit();
                editor.putString("rememberedRail", tvRail.getText().toString());
                editor.commit();

                // The offset is updated right away, so result() uses it without a call to
                // setValues.
                if (railtype[item].equals(getString(R.string.railBr))) {
                    floOuTimingAdd = 1;
                } else if (railtype[item].equals(getString(R.string.railValtek))) {
                    floOuTimingAdd = 0;
                } else {
                    floOuTimingAdd = -1;
                }
            }
        });

        // The builder is fully prepared but only shown outside demo mode.
        if (demo == 1) {
            Toast.makeText(this, R.string.toastDemo, Toast.LENGTH_SHORT).show();
        } else {
            builder.create();
            builder.show();
        }
    }

    /**
     * Change timing.
     */
    public void changeTiming(View view) {
        // Twelve entries holding "5" through "16": index i shows i + 5.
        final CharSequence[] timings = new String[12];

        for (int i = 0; i < timings.length; i++) {
            timings[i] = Integer.toString(i + 5);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.textAlertTitleTiming);
        builder.setIcon(R.mipmap.ic_timer);

        builder.setItems(timings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Only the text is saved; no numeric field is set, because result() parses
                // tvTiming directly.
                tvTiming.setText(timings[item]);
                editor = mPrefs.edit();
                editor.putString("rememberedTiming", tvTiming.getText().toString());
                editor.commit();
            }

        });

        builder.create();
        builder.show();
    }

    /**
     * Change impedance.
     */
    public void changeImpedance(View view) {
        // Picking an item also resets floOuImpedance to match, so the calculation follows the new
        // choice at once.
        final CharSequence[] impedances = {getString(R.string.ohm1), getString(R.string.ohm2),
                getString(R.string.ohm3)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.textAlertTitleImpedance);
        builder.setIcon(R.mipmap.ic_impedance_black_24dp);
        builder.setItems(impedances, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                tvImpedance.setText(impedances[item]);
                editor = mPrefs.edit();
                editor.putString("rememberedImpedance", tvImpedance.getText().toString());
                editor.commit();

                if (impedances[item].equals(getString(R.string.ohm1))) {
                    floOuImpedance = 1;
                } else if (impedances[item].equals(getString(R.string.ohm2))) {
                    floOuImpedance = 2;
                } else {
                    floOuImpedance = 3;
                }
            }
        });

        builder.create();
        builder.show();
    }


    /**
     * Change injection system.
     */
    public void changeInjSystem(View view) {
        // Sequential is last here but is the default chosen in onCreate.
        final CharSequence[] systems = {getString(R.string.textSysSynchro),
                getString(R.string.textSysSemisyn), getString(R.string.textSysSeqence)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.textAlertTitleInjection);
        builder.setIcon(R.mipmap.ic_poll_black_24dp);
        builder.setItems(systems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                tvSystem.setText(systems[item]);
                editor = mPrefs.edit();
                editor.putString("rememberedSystem", tvSystem.getText().toString());
                editor.commit();

                if (systems[item].equals(getString(R.string.textSysSeqence))) {
                    floOuSystem = 0.009f;
                } else if (systems[item].equals(getString(R.string.textSysSemisyn))) {
                    floOuSystem = 0.0045f;
                } else {
                    floOuSystem = 0;
                }
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Change type (and amount) of cylinders.
     */
    public void changeCylinders(View view) {

        final CharSequence[] cylinders;

        // Demo mode offers only 4, 5 and 6 cylinders. The full list also has 1–3, 8, 10 and 12,
        // and skips 7, 9 and 11.
        if (demo == 1) {
            cylinders = new CharSequence[]{getString(R.string.cyl4), getString(R.string.cyl5),
                    getString(R.string.cyl6)};
        } else {
            cylinders = new CharSequence[]{getString(R.string.cyl1), getString(R.string.cyl2),
                    getString(R.string.cyl3), getString(R.string.cyl4), getString(R.string.cyl5),
                    getString(R.string.cyl6), getString(R.string.cyl8),
                    getString(R.string.cyl10), getString(R.string.cyl12)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.textAlertTitleCylinders);
        builder.setIcon(R.mipmap.ic_cylinders_black_24dp);
        builder.setItems(cylinders, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Saves the label and parses it back into a count with the same chain as
                // setValues.
                tvCylinders.setText(cylinders[item]);

                editor = mPrefs.edit();
                editor.putString("rememberedCylinders", tvCylinders.getText().toString());
                editor.commit();

                if (cylinders[item].equals(getString(R.string.cyl1))) {
                    floOuCylinders = 1;
                } else if (cylinders[item].equals(getString(R.string.cyl2))) {
                    floOuCylinders = 2;
                } else if (cylinders[item].equals(getString(R.string.cyl3))) {
                    floOuCylinders = 3;
                } else if (cylinders[item].equals(getString(R.string.cyl4))) {
                    floOuCylinders = 4;
                } else if (cylinders[item].equals(getString(R.string.cyl5))) {
                    floOuCylinders = 5;
                } else if (cylinders[item].equals(getString(R.string.cyl6))) {
                    floOuCylinders = 6;
                } else if (cylinders[item].equals(getString(R.string.cyl8))) {
                    floOuCylinders = 8;
                } else if (cylinders[item].equals(getString(R.string.cyl10))) {
                    floOuCylinders = 10;
                } else {
                    floOuCylinders = 12;
                }
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Change pressure level.
     */

    public void changePressure(View view) {
        // Four pressure levels; their order matches the offsets 0, -1, -2 and -3.
        final CharSequence[] bar = {getString(R.string.bar10), getString(R.string.bar11),
                getString(R.string.bar12), getString(R.string.bar13)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.textAlertTitlePressure);
        builder.setIcon(R.mipmap.ic_pressure_black_24dp);
        builder.setItems(bar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                tvPressure.setText(bar[item]);
                editor = mPrefs.edit();
                editor.putString("rememberedPressure", tvPressure.getText().toString());
                editor.commit();

                if (bar[item].equals(getString(R.string.bar10))) {
                    floOuPressure = 0;
                } else if (bar[item].equals(getString(R.string.bar11))) {
                    floOuPressure = -1;
                } else if (bar[item].equals(getString(R.string.bar12))) {
                    floOuPressure = -2;
                } else {
                    floOuPressure = -3;
                }
            }
        });

        // As with rail, the dialog is suppressed in demo mode and a toast is shown instead.
        if (demo == 1) {
            Toast.makeText(this, R.string.toastDemo, Toast.LENGTH_SHORT).show();
        } else {
            builder.create();
            builder.show();
        }
    }


    /**
     * Set engine's power.
     */
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void changePower(View view) {

        // Stores the application context in the shared field; the dialog itself uses the themed
        // wrapper below.
        context = getApplicationContext();
        // Wraps the activity in DialogBaseTheme so both the dialog and its inflated pickers take
        // that style.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.DialogBaseTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(R.string.textAlertTitlePower);
        builder.setIcon(R.mipmap.ic_flash_on_black_24dp);

        LayoutInflater inflater = LayoutInflater.from(ctw);

        // Inflated without a parent because the AlertDialog supplies the container; this is why
        // the lint warning is suppressed.
        View localView = inflater.inflate(R.layout.adpower, null);

        builder.setView(localView);

        final NumberPicker np1 = localView.findViewById(R.id.numberPicker1);

        // The first picker is the hundreds digit; in demo mode it allows only 0 or 1, so power is
        // at most 199.
        if (demo == 1) {
            np1.setMaxValue(1);
        } else {
            np1.setMaxValue(9);
        }

        np1.setMinValue(0);

        final NumberPicker np2 = localView.findViewById(R.id.numberPicker2);
        np2.setMaxValue(9);
        np2.setMinValue(0);

        final NumberPicker np3 = localView.findViewById(R.id.numberPicker3);
        np3.setMaxValue(9);
        np3.setMinValue(0);

        // Splits the current power into three digit pickers by its length. For example, "135"
        // gives 1,3,5, "85" gives 0,8,5, and "7" gives 0,0,7.
        if (Integer.parseInt(tvPower.getText().toString()) > 99) {
            np1.setValue(Character.getNumericValue(tvPower.getText().toString().charAt(0)));
            np2.setValue(Character.getNumericValue(tvPower.getText().toString().charAt(1)));
            np3.setValue(Character.getNumericValue(tvPower.getText().toString().charAt(2)));
        } else if (Integer.parseInt(tvPower.getText().toString()) > 9) {
            np1.setValue(0);
            np2.setValue(Character.getNumericValue(tvPower.getText().toString().charAt(0)));
            np3.setValue(Character.getNumericValue(tvPower.getText().toString().charAt(1)));
        } else {
            np1.setValue(0);
            np2.setValue(0);
            np3.setValue(Character.getNumericValue(tvPower.getText().toString().charAt(0)));
        }

        final NumberPicker np = localView.findViewById(R.id.numberPicker);
        // Unit picker: index 0 is the R.string.textUnitPower label, index 1 is "kW". Wrapping lets
        // either value be reached by scrolling in either direction.
        final String[] values = {getString(R.string.textUnitPower),"kW"};
        np.setMaxValue(values.length - 1);
        np.setMinValue(0);
        np.setDisplayedValues(values);
        np.setWrapSelectorWheel(true);

        // Preselects the unit currently shown so that OK without changes keeps it.
        if (tvPowerUnit.getText().toString().equals("kW")) {
            np.setValue(1);
        } else {
            np.setValue(0);
        }

        builder.setPositiveButton(R.string.textAlertOk, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {

                        // Joins the three digits as text and parses them. For example, 0,8,5 gives
                        // "085", which is 85.0.
                        floOuPower = Float.parseFloat(String.valueOf(np1.getValue()) +
                                String.valueOf(np2.getValue()) + String.valueOf(np3.getValue()));

                        // The int cast drops the ".0" and any leading zeros, so the label shows
                        // "85" rather than "085" or "85.0".
                        tvPower.setText(String.valueOf((int) floOuPower));
                        tvPowerUnit.setText(np.getDisplayedValues()[np.getValue()]);

                        editor = mPrefs.edit();
                        editor.putString("rememberedPower", tvPower.getText().toString());
                        editor.commit();
                        // The unit is saved with the digits, so setValues can reapply the kW
                        // conversion after a restart.
                        editor.putString("rememberedPowerUnit", tvPowerUnit.getText()
                                .toString());
                        editor.commit();

                        // The conversion comes after saving, so the stored and displayed text
                        // stays the raw picker number. Only floOuPower holds the converted value,
                        // for example 85 kW giving 115.566.
                        if (np.getValue() == 1) {
                            floOuPower *= 1.3596;
                        }

                        np1.setValue(np1.getValue());
                    }
                }
        );

        // Cancel changes nothing: the labels, saved values and floOuPower stay as they were.
        builder.setNegativeButton(R.string.textAlertCancel, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {

                    }
                }
        );

        builder.show();
    }

    /**
     * Calculate fields displacement. Show result in form of AlertDialog.
     */
    public void result(View view) {

        // Effective timing is the chosen value plus the rail offset. For example, timing 14 with
        // railBr gives 15.
        floOuTiming = Float.valueOf(tvTiming.getText().toString()) + floOuTimingAdd;
        // Per-cylinder power. For example, 100 over 4 cylinders gives 25.
        floValPowerPerCylinder = (floOuPower / floOuCylinders);
        floValPowerPerTiming = floValPowerPerCylinder / floOuTiming;
        // Impedance index 1, 2 or 3 becomes 0, 0.05 or 0.10.
        floValImpedance = (float) ((floOuImpedance - 1) * 0.05);
        // System term scales with per-cylinder power. For example, 0.009 × 25 gives 0.225.
        floValSystem = floOuSystem * floValPowerPerCylinder;

        floOblA = floValPowerPerTiming + floValImpedance + floValSystem;
        // Term B uses the raw timing text, not the rail-adjusted floOuTiming. Timing 14 gives 0,
        // and 16 gives 2 × 0.02436 = 0.04872.
        floOblB = (float) ((Float.valueOf(tvTiming.getText().toString()) - 14) * 0.02436);

        // Term C is zero at exactly 25 per cylinder. Above 25 it falls by 0.01 per unit, so 30
        // gives -0.05. Below 25 it rises by 1/23.8 per unit, so 20 gives about 0.21.
        if (floValPowerPerCylinder > 25) {
            floOblC = (float) ((floValPowerPerCylinder - 25) * -0.01);
        } else if (floValPowerPerCylinder < 25) {
            floOblC = (float) ((25 - floValPowerPerCylinder) * Math.pow(23.8, -1));
        } else {
            floOblC = 0;
        }

        // Pressure term ranges from 0 down to -0.3.
        floOblD = (float) (floOuPressure * 0.1);

        // With the defaults and a non-kW unit, power 100 over 4 cylinders is 25 per cylinder. Then
        // 25/14 is about 1.7857, plus 0.10 for impedance and 0.225 for the system, so A is about
        // 2.11. B, C and D are all 0, so the result is about 2.11.
        floResult = floOblA + floOblB + floOblC + floOblD;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.textAlertTitleResult);
        builder.setIcon(R.mipmap.ic_straighten_black_24dp);

        LinearLayout diagLayout = new LinearLayout(this);
        diagLayout.setOrientation(LinearLayout.VERTICAL);

        TextView text = new TextView(this);
        // Formats with at most two decimals and no trailing zeros. For example, 2.1107 shows as
        // "2.11 mm" and 3.0 as "3 mm".
        text.setText(new DecimalFormat("##.##").format(floResult) + " mm");
        text.setPadding(10, 40, 10, 40);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(55);
        diagLayout.addView(text);

        TextView control = new TextView(this);
        control.setText("OK! floOuTiming = " + floOuTiming + "\n" +
                        "floOuTimingAdd = " + floOuTimingAdd + "\n" +
                        "OK! tvTiming = " + Float.valueOf(tvTiming.getText().toString()) + "\n" +
                        "OK! floOuImpedance = " + floOuImpedance + "\n" +
                        "OK! floOuSystem = " + floOuSystem + "\n" +
                        "OK! floOuCylinders = " + floOuCylinders + "\n" +
                        "OK! floOuPressure = " + floOuPressure + "\n" +
                        "OK! floOuPower = " + floOuPower + "\n\n" +
                        "OK! floValImpedance = (floOuImpedance - 1) * 0.05 = " + floValImpedance + "\n" +
                        "OK! floValPowerPerCylinder = floOuPower/floOuCylinders = " + floValPowerPerCylinder + "\n" +
                        "OK! floValPowerPerTiming = floValPowerPerCylinder / tvTiming = " + floValPowerPerTiming + "\n" +
                        "floValSystem = floOuSystem * floValPowerPerCylinder = " + floValSystem + "\n\n" +
                        "A = floValPowerPerTiming + floValImpedance + floValSystem = " + floOblA + "\n" +
                        "B = (floOuTiming - 14) * 0.02436 = " + floOblB + "\n" +
                        "C = " + floOblC + "\n" +
                        "D = floOuPressure * 0.1 = " + floOblD + "\n\n" +
                        "floResult = floOblA + floOblB + floOblC + floOblD = " + floResult);
        control.setPadding(2, 2, 2, 2);
        control.setGravity(Gravity.LEFT);
        control.setTextSize(9);

        // Explanatory text shown under the large result number.
        TextView alert = new TextView(this);
        alert.setText(R.string.textAlertResultInfo);
        alert.setPadding(30, 10, 30, 10);
        alert.setGravity(Gravity.CENTER);
        alert.setTextSize(12);
        diagLayout.addView(alert);

        builder.setView(diagLayout);
        // OK only dismisses the dialog; the computed fields stay set until the next result() call.
        builder.setPositiveButton(R.string.textAlertOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.create();

        builder.show();
    }

    /**
     * If won't click twice - pop up box.
     * If clicked twice - exit app.
     */
    @Override
    public void onBackPressed() {
        // A second press inside the window goes to the normal Back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.toastHintBackExit, Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so two presses spaced further apart only show the hint
        // again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
