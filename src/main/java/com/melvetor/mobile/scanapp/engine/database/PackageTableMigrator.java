/*
 * Lists the columns added to the package table over successive database versions, one ALTER TABLE
 * ADD COLUMN statement per version key. The base TableMigrator fills the map through
 * buildSchemaMap when it is constructed. doMigration then walks version numbers upward from the
 * old version, so steps run in version order even though the builder methods are declared out of
 * order and the map is a HashMap. Versions with no entry, such as 10 through 17, add nothing to
 * this table.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.database.sqlite.SQLiteDatabase;

public class PackageTableMigrator extends TableMigrator
{
    protected String TAG = "PackageTableMigrator";

    /**
     * Passing db to the base constructor both stores it for migrateSchema and triggers
     * buildSchemaMap, so the map is complete before doMigration can be called.
     */
    public PackageTableMigrator(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public final void buildSchemaMap(){
        schemas.put(4, schemaV4());
        schemas.put(8, schemaV8());
        schemas.put(9, schemaV9());
        schemas.put(18, schemaV18());
        schemas.put(19, schemaV19());
        schemas.put(21, schemaV21());
        schemas.put(22, schemaV22());
        schemas.put(24, schemaV24());
        schemas.put(25, schemaV25());
        schemas.put(28, schemaV28());
        schemas.put(29, schemaV29());
        schemas.put(30, schemaV30());
        schemas.put(31, schemaV31());
        schemas.put(32, schemaV32());
        schemas.put(33, schemaV33());
        schemas.put(34, schemaV34());
        schemas.put(45, schemaV45());
        schemas.put(49, schemaV49());
        schemas.put(50, schemaV50());
        schemas.put(52, schemaV52());
        schemas.put(53, schemaV53());
    }

    /**
     * LONG is not an SQLite type name, so SQLite's affinity rules give this column NUMERIC
     * affinity and integer values are still stored as integers.
     */
    private String schemaV18(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("time_started_uploading LONG;");

        return str.toString();
    }

    private String schemaV19(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("image_tokens TEXT;");

        return str.toString();
    }

    /**
     * DOUBLE matches SQLite's DOUB rule and gets REAL affinity, as do the DOUBLE columns added in
     * V22, V52 and V53.
     */
    private String schemaV21(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("location_accuracy DOUBLE;");

        return str.toString();
    }

    private String schemaV22(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("location_date DOUBLE;");

        return str.toString();
    }

    private String schemaV24(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("event_code INTEGER;");

        return str.toString();
    }

    private String schemaV25(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("epi_number TEXT;");

        return str.toString();
    }

    private String schemaV28(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("weight_string TEXT;");

        return str.toString();
    }

    private String schemaV29(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("height_string TEXT;");

        return str.toString();
    }

    private String schemaV30(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("width_string TEXT;");

        return str.toString();
    }

    private String schemaV31(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("length_string TEXT;");

        return str.toString();
    }

    private String schemaV32(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("agent_id INTEGER;");

        return str.toString();
    }

    private String schemaV33(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("current_operator_id INTEGER;");

        return str.toString();
    }

    private String schemaV34(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("action_center_id INTEGER;");

        return str.toString();
    }

    /**
     * SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given; DEFAULT 0 fills
     * every existing row with 0.
     */
    private String schemaV4(){
        return "ALTER TABLE package ADD COLUMN uploading INTEGER NOT NULL DEFAULT 0;";
    }

    /**
     * V45, V49 and V50 add three TEXT columns. SQLite column names are case-insensitive, so
     * container_TAG can be referenced under any casing.
     */
    private String schemaV45(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("container_id TEXT;");

        return str.toString();
    }

    private String schemaV49(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("container_TAG TEXT;");

        return str.toString();
    }

    private String schemaV50(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("container_template_tag TEXT;");

        return str.toString();
    }

    private String schemaV52(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("location_direction DOUBLE;");

        return str.toString();
    }

    private String schemaV53(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("location_speed DOUBLE;");

        return str.toString();
    }

    private String schemaV8(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("image_status INTEGER;");

        return str.toString();
    }

    private String schemaV9(){
        StringBuffer str = new StringBuffer();
        str.append("ALTER TABLE package ADD COLUMN ");
        str.append("package_status INTEGER;");

        return str.toString();
    }

}
