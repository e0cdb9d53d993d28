/*
 * Declares the provider database "provider.db" at schema version 37 and registers eight tables
 * with it. Each table is built with the MainApp instance as its context.
 */
package net.veltalio.watch.provider;

import net.veltalio.watch.lib.db.CommonTable;
import net.veltalio.watch.lib.db.DatabaseProvider;
import net.veltalio.watch.lib.db.GeneralTable;
import net.veltalio.watch.lib.db.SharedTable;
import net.veltalio.watch.main.MainApp;

public class AppProvider extends DatabaseProvider {
    public AppProvider() {
        super("provider.db", 37);
        MainApp context = MainApp.get();
        add(new CommonTable(context));
        add(new HomeRecordTable(context));
        add(new SharedTable(context));
        add(new GeneralTable(context));
        add(new HomeFollowTable(context));
        add(new StepRecordTable(context));
        add(new SleepRecordTable(context));
        add(new WearStatusDbHelper(context));
    }
}
