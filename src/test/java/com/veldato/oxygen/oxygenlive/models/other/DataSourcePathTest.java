/*
 * Checks that AppResource resolves a DataSourcePath to the same QueryMgr whether the source is
 * given by id, by database name or in the short "db/table" form, once AppParserTest's sample app
 * has been parsed. It also checks that a different table gets a different manager, that the
 * database name can be looked up from the path, and that a null or empty path yields no manager
 * and no data source.
 */
package com.veldato.oxygen.oxygenlive.models.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.models.parsers.AppParserTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSourcePathTest {

    @Test
    public void pathsByIdNameAndTokenReachTheSameTable() throws Exception {
        // The lookups below rely on the app parsed here, whose source 1350 carries the name "OL
        // Shows Android".
        AppParserTest.parse(AppParserTest.APP_XML);

        // A template path, a name with spaces, and the "db/table" form Block.getDataSourcePaths
        // hands to BlockViewController all name table "show" of source 1350.
        QueryMgr byId = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("/1350/show/showname"));
        assertNotNull(byId);
        assertSame(byId, AppResource.getQueryMgrWithDataSourcePath(
                new DataSourcePath("/OL Shows Android/show")));
        assertSame(byId, AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("1350/show")));
        // The same source with table "event" must give another manager, so managers are kept per
        // table, not per source.
        assertNotSame(byId, AppResource.getQueryMgrWithDataSourcePath(
                new DataSourcePath("1350", "event", null)));
        assertEquals("OL Shows Android",
                AppResource.getDatabaseNameForDataSourcePath(new DataSourcePath("/1350/show")));

        // An empty attribute names no database.
        assertNull(AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath((String) null)));
        // The empty string must resolve to no data source, just as null gives no manager above.
        assertNull(AppResource.getDataSourceWithDataSourcePath(new DataSourcePath("")));
    }
}
