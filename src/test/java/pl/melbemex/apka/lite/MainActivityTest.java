/*
 * Drives MainActivity under Robolectric the way a user would and checks what it shows, saves and
 * computes. Each test builds and sets up the activity, clicks row buttons or menu items, then
 * reads back the row texts, the "appData" shared preferences and the result dialog. The helpers
 * cover the common paths: pick opens a list dialog and clicks one item, calculate presses the
 * floating button and reads the diameter line, and press clicks a dialog button and then drains
 * the main looper. Tests that write preferences before start() check that the activity restores
 * those values when it is created.
 */
package pl.melbemex.apka.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order fixes the indices used in the assertions: 1 is timing, 2 impedance, 3 system, 4
     * cylinders, 6 power and 7 the power unit.
     */
    private static final int[] SHOWN = {R.id.textViewRail, R.id.textViewTiming,
            R.id.textViewImpedance, R.id.textViewSystem, R.id.textViewCylinders,
            R.id.textViewPressure, R.id.textViewPower, R.id.textViewPowerUnit};

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. Tests read this file after a pick to see what was saved,
        // and write it before start() to seed the values that are restored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("appData", 0);
    }

    /**
     * Reads each SHOWN view in order, so an index into the returned array names a single row.
     */
    private static String[] shown(MainActivity activity) {
        String[] texts = new String[SHOWN.length];
        for (int i = 0; i < SHOWN.length; i++) {
            texts[i] = ((TextView) activity.findViewById(SHOWN[i])).getText().toString();
        }
        return texts;
    }

    /**
     * getLatestAlertDialog gives the last dialog shown in the test, or null if none was shown. The
     * rail and pressure tests rely on that null.
     */
    private static AlertDialog open(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the row's button, picks the item at index and returns the items offered. */
    private static CharSequence[] pick(MainActivity activity, int button, int index) {
        AlertDialog dialog = open(activity, button);
        CharSequence[] items = shadowOf(dialog).getItems();
        shadowOf(dialog).clickOnItem(index);
        return items;
    }

    private static String calculate(MainActivity activity) {
        // The result dialog's custom view is a LinearLayout. Child 0 holds the formatted diameter,
        // and child 1 holds the info text checked in calculateShowsTheResultOfTheDefaults.
        LinearLayout view = (LinearLayout) shadowOf(open(activity, R.id.fab)).getView();
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper makes anything the click posted run before the test reads views
        // or preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NumberPicker picker(AlertDialog dialog, int id) {
        // numberPicker1, 2 and 3 hold the hundreds, tens and units of the power, and numberPicker
        // holds the unit index (0 is HP, 1 is kW). For example, 100 shows as 1, 0, 0 and 42 as 0,
        // 4, 2.
        return (NumberPicker) dialog.findViewById(id);
    }

    @Test
    public void startShowsTheDefaultsWithRailAndPressureGreyed() {
        MainActivity activity = start();

        assertArrayEquals(new String[]{"Valtek", "14", "3 Ω", "sequential", "4 cylinders",
                "1.0 bar", "100", "HP"}, shown(activity));
        assertEquals("Bore Calculator Lite",
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The three items are the info, reset and rate actions that the later tests click.
        assertEquals(3, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
        // Rail and pressure are locked in the demo, so their buttons carry the unactive_button
        // background and a click only shows a toast.
        for (int button : new int[]{R.id.buttonRail, R.id.buttonPressure}) {
            assertEquals(R.drawable.unactive_button,
                    shadowOf(activity.findViewById(button).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void calculateShowsTheResultOfTheDefaults() {
        MainActivity activity = start();

        assertEquals("2.11 mm", calculate(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bore diameter", shadowOf(dialog).getTitle().toString());
        LinearLayout view = (LinearLayout) shadowOf(dialog).getView();
        assertEquals(activity.getString(R.string.textAlertResultInfo),
                ((TextView) view.getChildAt(1)).getText().toString());
    }

    @Test
    public void timingIsShownSavedAndUsed() {
        MainActivity activity = start();

        // The first item is 5, so index 5 is the text "10". That value is shown, saved as the same
        // string and used in the calculation.
        CharSequence[] timings = pick(activity, R.id.buttonTiming, 5);

        assertEquals(12, timings.length);
        assertEquals("5", timings[0]);
        assertEquals("16", timings[11]);
        assertEquals("10", shown(activity)[1]);
        // The preference holds the shown text, not the item index.
        assertEquals("10", prefs().getString("rememberedTiming", null));
        assertEquals("2.73 mm", calculate(activity));
    }

    @Test
    public void impedanceIsShownSavedAndUsed() {
        MainActivity activity = start();

        // Three impedances are offered, and index 0 is "1 Ω".
        assertEquals(3, pick(activity, R.id.buttonImpedance, 0).length);

        assertEquals("1 Ω", shown(activity)[2]);
        assertEquals("1 Ω", prefs().getString("rememberedImpedance", null));
        assertEquals("2.01 mm", calculate(activity));
    }

    @Test
    public void injectionSystemIsShownSavedAndUsed() {
        MainActivity activity = start();

        assertArrayEquals(new CharSequence[]{"synchronous", "semisynchronous", "sequential"},
                pick(activity, R.id.buttonSystem, 0));

        assertEquals("synchronous", shown(activity)[3]);
        assertEquals("synchronous", prefs().getString("rememberedSystem", null));
        assertEquals("1.89 mm", calculate(activity));
    }

    @Test
    public void cylindersInDemoOfferFourToSixAndAreShownSavedAndUsed() {
        MainActivity activity = start();

        // The demo offers only 4 to 6 cylinders, so index 1 is "5 cylinders".
        assertArrayEquals(new CharSequence[]{"4 cylinders", "5 cylinders", "6 cylinders"},
                pick(activity, R.id.buttonCylinders, 1));

        assertEquals("5 cylinders", shown(activity)[4]);
        assertEquals("5 cylinders", prefs().getString("rememberedCylinders", null));
        // 20 per cylinder, below 25: C adds 5 / 23.8.
        assertEquals("1.92 mm", calculate(activity));
    }

    @Test
    public void powerDialogSetsNumberAndUnit() {
        MainActivity activity = start();
        AlertDialog dialog = open(activity, R.id.buttonPower);
        // The dialog opens on the shown power: "100" splits into the digits 1, 0, 0, and the unit
        // starts at index 0, HP.
        assertEquals(1, picker(dialog, R.id.numberPicker1).getValue());
        assertEquals(0, picker(dialog, R.id.numberPicker2).getValue());
        assertEquals(0, picker(dialog, R.id.numberPicker3).getValue());
        assertArrayEquals(new String[]{"HP", "kW"},
                picker(dialog, R.id.numberPicker).getDisplayedValues());

        // Setting the tens to 2 turns 1, 0, 0 into 1, 2, 0, which is 120. Unit index 1 selects kW.
        picker(dialog, R.id.numberPicker2).setValue(2);
        picker(dialog, R.id.numberPicker).setValue(1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("120", shown(activity)[6]);
        assertEquals("kW", shown(activity)[7]);
        assertEquals("120", prefs().getString("rememberedPower", null));
        assertEquals("kW", prefs().getString("rememberedPowerUnit", null));
        // 120 kW = 163.152 HP, 40.79 per cylinder, above 25: C subtracts 0.01 a unit.
        assertEquals("3.22 mm", calculate(activity));
    }

    @Test
    public void railInDemoOnlyShowsTheDemoToast() {
        MainActivity activity = start();

        activity.findViewById(R.id.buttonRail).performClick();

        // This is null because no dialog has been shown in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.toastDemo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pressureInDemoOnlyShowsTheDemoToast() {
        MainActivity activity = start();

        activity.findViewById(R.id.buttonPressure).performClick();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.toastDemo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoMenuOpensTheInfoScreenWithItsText() {
        MainActivity activity = start();

        // Robolectric records the started intent instead of launching it, so the test builds
        // Informacje itself from that intent.
        shadowOf(activity).clickMenuItem(R.id.action_info);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Informacje.class.getName(), intent.getComponent().getClassName());
        Informacje info = Robolectric.buildActivity(Informacje.class, intent).setup().get();
        assertEquals("Info", info.getSupportActionBar().getTitle().toString());
        ViewGroup content = info.findViewById(android.R.id.content);
        // The first child of the content frame is Informacje's layout root, and that root's first
        // child is the info text.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(info.getString(R.string.textInfo), text.getText().toString());
    }

    @Test
    public void resetClearsTheSavedValuesAndShowsTheDefaults() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        // The controller is kept so the same instance is checked after the reset. The timing pick
        // saves and shows "10", which gives the reset a non-default value to undo.
        pick(controller.get(), R.id.buttonTiming, 5);

        shadowOf(controller.get()).clickMenuItem(R.id.action_reset);
        // Lets any work posted by the reset run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // An empty map means every key was cleared, including the rememberedTiming saved just
        // before.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("14", shown(controller.get())[1]);
        assertEquals("Factory settings restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheMarketOrTellsThatNoneIsThere() {
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_rate);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=pl.melbemex.apka.lite"), intent.getData());

        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, as on a device without a market app. The second click therefore
        // takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity activity = start();

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toastHintBackExit),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 1999 ms keeps the second press inside the two-second window, so it finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsOnlyShowsTheHintAgain() {
        MainActivity activity = start();

        activity.onBackPressed();
        // At exactly 2000 ms the window has closed, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Clearing the toasts makes sure the asserted hint comes from the second press, not the
        // first.
        ShadowToast.reset();
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.toastHintBackExit),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsGetTheirRequestOnStart() {
        MainActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The field is read directly; a non-null value shows that setup created the interstitial
        // ad.
        assertNotNull(activity.mInterstitialAd);
    }

    @Test
    public void savedTextsMapBackOnStart() {
        // The second worked result: 120 kW are converted to 163.152 HP by setValues.
        prefs().edit().putString("rememberedPower", "120").putString("rememberedPowerUnit", "kW")
                .putString("rememberedCylinders", "6 cylinders")
                .putString("rememberedTiming", "10").putString("rememberedImpedance", "1 Ω")
                .putString("rememberedSystem", "semisynchronous").commit();
        // start() reads the seeded strings, including kW, and maps them back to the rows and to
        // the values used in the calculation.
        MainActivity activity = start();
        assertEquals("6 cylinders", shown(activity)[4]);
        assertEquals("2.72 mm", calculate(activity));

        // The Rail rail falls through to the last branch: the timing in A is one lower.
        prefs().edit().clear().putString("rememberedRail", "Rail").commit();
        // start() builds a fresh activity, which reads the cleared preferences with only the rail
        // set.
        assertEquals("2.25 mm", calculate(start()));
    }

    @Test
    public void powerDialogSplitsShortPowersCapsHundredsInDemoAndCancelKeepsAll() {
        // A two-digit power tests how short strings are split across the three pickers.
        prefs().edit().putString("rememberedPower", "42").commit();
        MainActivity activity = start();
        AlertDialog dialog = open(activity, R.id.buttonPower);
        // "42" is padded on the left to 0, 4, 2, so the hundreds picker shows 0.
        assertEquals(0, picker(dialog, R.id.numberPicker1).getValue());
        assertEquals(4, picker(dialog, R.id.numberPicker2).getValue());
        assertEquals(2, picker(dialog, R.id.numberPicker3).getValue());
        // A hundreds maximum of 1 caps the power the demo can enter at 199.
        assertEquals(1, picker(dialog, R.id.numberPicker1).getMaxValue());

        // The negative button discards the changed units digit, so both the shown text and the
        // saved value stay "42".
        picker(dialog, R.id.numberPicker3).setValue(7);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("42", shown(activity)[6]);
        assertEquals("42", prefs().getString("rememberedPower", null));

        // A one-digit power "7" splits into tens 0 and units 7.
        prefs().edit().putString("rememberedPower", "7").commit();
        dialog = open(start(), R.id.buttonPower);
        assertEquals(0, picker(dialog, R.id.numberPicker2).getValue());
        assertEquals(7, picker(dialog, R.id.numberPicker3).getValue());
    }
}
