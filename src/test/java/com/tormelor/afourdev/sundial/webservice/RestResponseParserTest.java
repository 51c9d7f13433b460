/*
 * Feeds configuration and status JSON strings to RestResponseParser.parseConfigurationResponse and
 * checks the model it builds. The expected results show the tracking level's default item moved to
 * the front. The last punch's time and item name are copied from the status. The model is null
 * when punch_types, the level's default, or the last punch's item name is missing.
 */
package com.tormelor.afourdev.sundial.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tormelor.afourdev.sundial.datamodels.ConfiguraionResponseDataModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestResponseParserTest {

    private static final String CONFIG = "{employeeName:'Ann', punch_types:[{name:'In', value:3}],"
            + " tracking_level_1:{name:'Dept', default:9, items:[{id:3, name:'A'}, {id:7, name:'B'}, {id:9, name:'C'}]}}";
    private static final String STATUS = "{clock_status:'On Clock', last_punch:{timestamp:'2026-12-01T08:30:00', tracking_level_1_item_name:'C'}}";

    private ConfiguraionResponseDataModel parse(String config, String status) {
        return RestResponseParser.getInstance().parseConfigurationResponse(config, status);
    }

    @Test
    public void defaultItemMovesFirst() throws Exception {
        ConfiguraionResponseDataModel model = parse(CONFIG, STATUS);
        StringBuilder ids = new StringBuilder();
        // From items 3, 7 and 9 with default 9, the expected order is 9, 7, 3.
        for (JSONObject item : model.getmTrackingLevelData().get(0).getmTrackingLevelItemDetails()) {
            ids.append(item.getInt("id")).append(' ');
        }
        assertEquals("9 7 3 ", ids.toString());
        assertEquals("C", model.getmTrackingLevelData().get(0).getmLastPunchItemName());
        assertEquals("2026-12-01T08:30:00", model.getmLastPunchTimeStamp());
    }

    @Test
    public void aMissingKeyGivesNull() {
        // Each replace removes one key from otherwise valid input, so any single missing key is
        // enough to make parsing return null.
        assertNull(parse(CONFIG.replace("punch_types:[{name:'In', value:3}],", ""), STATUS));
        assertNull(parse(CONFIG.replace("default:9, ", ""), STATUS));
        assertNull(parse(CONFIG, STATUS.replace(", tracking_level_1_item_name:'C'", "")));
    }

    @Test
    public void aStatusWithoutLastPunchLeavesNoEarlierPunch() {
        // Parses a full status first, so the next parse runs after the parser has already seen a
        // punch. Without last_punch, the timestamp must still come back null.
        parse(CONFIG, STATUS);
        assertNull(parse(CONFIG, "{clock_status:'Off Clock'}").getmLastPunchTimeStamp());
    }
}
