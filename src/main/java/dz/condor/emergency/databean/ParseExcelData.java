/*
 * Reads CSV files bundled in assets and inserts each data row into a database table. countries.csv
 * feeds two tables, CountryLocalizedList and the emergency numbers, and places.csv feeds the place
 * list. Each loader opens its adapter, inserts row by row and then closes it.
 */
package dz.condor.emergency.databean;

import android.content.Context;

import dz.condor.emergency.database.CountryLocalizedList;
import dz.condor.emergency.database.EmergengyServicesDBAdapterWithCode;
import dz.condor.emergency.database.PlaceLocalizedDBAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the reference tables from the UTF-8 CSV files in assets. The first line of each file is
 * its header. countries.csv: code,en,ar,fr,police,medical,fire. places.csv: en,ar,fr.
 */
public class ParseExcelData {

	private static final String COUNTRIES_FILE = "countries.csv";
	private static final String PLACES_FILE = "places.csv";

	/**
	 * Lines are split on every comma with no quoting, so a field cannot hold a comma. split also
	 * drops trailing empty fields, so each column a loader indexes must be non-empty.
	 */
	private static List<String[]> readRows(Context ctx, String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ctx.getAssets().open(file), StandardCharsets.UTF_8));
			// Reads and drops the header line before the loop.
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					rows.add(line.split(","));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}

	public static void parseCountryNameLOcalizedListFile(Context ctx) {
		CountryLocalizedList db = new CountryLocalizedList(ctx);
		db.open();
		for (String[] row : readRows(ctx, COUNTRIES_FILE)) {
			db.create(row[1], row[2], null, null, null, null, null, row[3],
					null, null, null, null, null, null, null, null, null, null,
					null, null, null);
		}
		db.close();
	}

	public static void parseEmergencyServiceNumberFileNew(Context ctx) {
		EmergengyServicesDBAdapterWithCode db = new EmergengyServicesDBAdapterWithCode(ctx);
		db.open();
		for (String[] row : readRows(ctx, COUNTRIES_FILE)) {
			db.create(row[0], row[1], row[2], row[3], row[4], row[5], row[6]);
		}
		db.close();
	}

	public static void parsPlaceNameLOcalizedListFile(Context ctx) {
		PlaceLocalizedDBAdapter db = new PlaceLocalizedDBAdapter(ctx);
		db.open();
		for (String[] row : readRows(ctx, PLACES_FILE)) {
			db.create(row[0], row[1], row[2]);
		}
		db.close();
	}
}
