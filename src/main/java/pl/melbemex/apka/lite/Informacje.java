package pl.melbemex.apka.lite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Info screen: what the app computes and what the demo limits.
 */
public class Informacje extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacje);
    }
}
