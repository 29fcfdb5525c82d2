/*
 * Adapter for the coffee fortune list that binds five parallel arrays into one row per fortune.
 * The superclass holds only names, so getCount is names.length and each of the other arrays must
 * be at least that long.
 */
package com.galmefen.falime;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

//kahve fallarının listesi: her fal için bir satır.
public class FortuneListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] names;
    private final String[] subjects;
    private final String[] credits;
    private final String[] dates;
    private final String[] results;

    /**
     * The arrays are indexed together, so entry i of each array describes the same fortune.
     */
    public FortuneListAdapter(Activity context, String[] names, String[] subjects, String[] credits,
                              String[] dates, String[] results) {
        super(context, R.layout.fal_satiri, names);
        this.context = context;
        this.names = names;
        this.subjects = subjects;
        this.credits = credits;
        this.dates = dates;
        this.results = results;
    }

    /**
     * results entries are compared with the string "true". Any other value, e.g. "false" or "1",
     * shows Yorum Bekleniyor, and a null entry throws.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A row is inflated only when no recycled row is passed in. Every text view is set on each
        // call, so a reused row never keeps the previous fortune's values.
        if (row == null) {
            row = context.getLayoutInflater().inflate(R.layout.fal_satiri, parent, false);
        }
        ((TextView) row.findViewById(R.id.textViewSatirIsim)).setText(names[position]);
        ((TextView) row.findViewById(R.id.textViewSatirKonu)).setText("Konu: " + subjects[position]);
        ((TextView) row.findViewById(R.id.textViewSatirKredi)).setText(credits[position] + " Falpara");
        ((TextView) row.findViewById(R.id.textViewSatirTarih)).setText(dates[position]);
        ((TextView) row.findViewById(R.id.textViewSatirDurum)).setText(
                results[position].equals("true") ? "Yorumlandı" : "Yorum Bekleniyor");
        return row;
    }
}
