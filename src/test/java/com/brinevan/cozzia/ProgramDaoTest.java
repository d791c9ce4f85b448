package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.sql.DbHelper;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Rules of the program table that jobs 1, 5, 8 and 11 rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per method, so each test gets its own dao over the fresh
     * database that closeDatabase leaves.
     */
    private final ProgramDao dao = new ProgramDao(app);

    /** The app keeps its database helper in a static: the next test starts on a fresh database. */
    @After
    public void closeDatabase() {
        DbHelper.getHelper(app).close();
        // The field is set by name: renaming it in DbHelper breaks this only when the test runs,
        // not at compile time.
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
    }

    /** Seeding fills only an empty table: a second start keeps the user's table as it is. */
    @Test
    public void seedingFillsOnlyAnEmptyTable() {
        // Order numbers 1 to 5 are the built-ins; 2 is nap.
        CustomProgram nap = dao.queryCustomProgram(2);
        nap.setSmartMotion(5);
        dao.upDateProgram(nap);
        dao.deleteProgram(dao.queryCustomProgram(3));
        // Five built-ins minus one deleted leaves 4: seeding must neither top the table back up
        // nor undo the nap edit.
        BleOrderGetUtil.initBleOrderGetUtil(app);
        assertEquals(4, dao.getCount());
        assertEquals(5, dao.queryCustomProgram(2).getSmartMotion());

        for (CustomProgram program : dao.queryAllCustomProgram()) {
            dao.deleteProgram(program);
        }
        // Only once the table is empty does seeding run again, with all five defaults.
        BleOrderGetUtil.initBleOrderGetUtil(app);
        assertDefaults();
    }

    /** Reset with only the five built-ins deletes nothing and restores every one's defaults. */
    @Test
    public void resetRestoresEditedBuiltInsWithoutCustomPrograms() {
        for (CustomProgram program : dao.queryAllCustomProgram()) {
            program.setSmartMotion(7);
            program.setName("edited");
            dao.upDateProgram(program);
        }
        dao.resetSqlData();
        assertDefaults();
    }

    /** The next order number follows the highest stored one after adds and deletes. */
    @Test
    public void maxOrderNumFollowsAddsAndDeletes() {
        assertEquals(5, dao.getMaxOrderNum());
        dao.addProgram(program(6));
        dao.addProgram(program(7));
        assertEquals(7, dao.getMaxOrderNum());
        dao.deleteProgram(dao.queryCustomProgram(6));
        // The value is the highest stored order number, not a count: deleting 6 while 7 remains
        // leaves it at 7.
        assertEquals(7, dao.getMaxOrderNum());
        dao.deleteProgram(dao.queryCustomProgram(7));
        assertEquals(5, dao.getMaxOrderNum());
        assertNull(dao.queryCustomProgram(6));
    }

    /**
     * Stored rows must come back in the defaults' order. The name is compared on its own because
     * the frame string carries no name.
     */
    private void assertDefaults() {
        List<CustomProgram> defaults = BleOrderGetUtil.generateDefaultProgram();
        List<CustomProgram> stored = dao.queryAllCustomProgram();
        assertEquals(5, stored.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(defaults.get(i).getName(), stored.get(i).getName());
            assertEquals(defaults.get(i).toString(), stored.get(i).toString());
        }
    }

    private static CustomProgram program(int orderNum) {
        return AppDriver.program(orderNum, "p" + orderNum, String.valueOf(orderNum + 1));
    }
}
