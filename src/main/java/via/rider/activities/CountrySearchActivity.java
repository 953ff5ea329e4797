/*
 * Builds a filtered country list for a phone-number picker from CountryCodesLoader and shows each
 * entry as "name (code)". Every text change re-runs showCountries, which rebuilds shownCountries
 * and the adapter's labels together. Because of this, a tapped row's position indexes
 * shownCountries directly, and that CountryInfo is returned as the result. The country passed in
 * is put first when it matches and is skipped in the main loop by ISO code, so it is listed once.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.rider.components.SimpleTextWatcher;
import via.rider.config.CountryInfo;
import via.rider.util.CountryCodesLoader;

/**
 * Country picker for the phone number: lists every country with its dialling code, filtered by
 * the typed name, code or ISO code. The current country ("original.country.extra") is listed
 * first; the chosen one is returned in "result.selected.country.extra".
 */
public class CountrySearchActivity extends BaseToolbarActivity {

    /**
     * Parallel to the adapter's labels: entry i is the CountryInfo shown in row i; it is cleared
     * and refilled on each query.
     */
    private final List<CountryInfo> shownCountries = new ArrayList<>();
    private List<CountryInfo> allCountries;
    private CountryInfo originalCountry;
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.country_search_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller passed no current country; every later use checks for that.
        originalCountry = (CountryInfo) getIntent().getSerializableExtra("original.country.extra");
        allCountries = CountryCodesLoader.loadCountryCodes(this);

        ListView countriesList = findViewById(R.id.lvCountries);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        countriesList.setAdapter(adapter);
        countriesList.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // position is a valid index here because the labels were built from shownCountries in
            // the same order.
            data.putExtra("result.selected.country.extra", shownCountries.get(position));
            setResult(RESULT_OK, data);
            finish();
        });

        EditText searchField = findViewById(R.id.etCountrySearch);
        searchField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showCountries(s.toString());
            }
        });
        // Initial fill with an empty query, which matches every country.
        showCountries("");
    }

    private void showCountries(String query) {
        // Trimmed and lower-cased with Locale.ENGLISH, matching how names and ISO codes are folded
        // in matches(); e.g. " US " becomes "us".
        String q = query.trim().toLowerCase(Locale.ENGLISH);
        shownCountries.clear();
        if (originalCountry != null && matches(originalCountry, q)) {
            shownCountries.add(originalCountry);
        }
        for (CountryInfo country : allCountries) {
            // Compared by ISO code rather than by object identity, so the loader's own entry for
            // the current country is not listed a second time.
            boolean isOriginal = originalCountry != null && country.getIso().equals(originalCountry.getIso());
            if (!isOriginal && matches(country, q)) {
                shownCountries.add(country);
            }
        }
        List<String> labels = new ArrayList<>();
        for (CountryInfo country : shownCountries) {
            labels.add(country.getName() + " (" + country.getPhoneCode() + ")");
        }
        adapter.clear();
        adapter.addAll(labels);
        adapter.notifyDataSetChanged();
    }

    private static boolean matches(CountryInfo country, String q) {
        // The name matches as a substring, the phone code as a raw substring of the typed text,
        // and the ISO code only exactly; e.g. "us" matches ISO "US" and also any name containing
        // "us", such as Australia.
        return q.isEmpty()
                || (country.getName() != null && country.getName().toLowerCase(Locale.ENGLISH).contains(q))
                || (country.getPhoneCode() != null && country.getPhoneCode().contains(q))
                || (country.getIso() != null && country.getIso().toLowerCase(Locale.ENGLISH).equals(q));
    }
}
