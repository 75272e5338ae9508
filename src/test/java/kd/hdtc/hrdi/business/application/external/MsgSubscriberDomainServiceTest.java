/*
 * Tests IMsgSubscriberDomainService, which turns hrcs_msgpublisher rows into hrcs_msgsubscriber
 * objects or maps. It saves them, hands the maps to the hrcs IHRCSMsgService, and resubscribes
 * pending rows. Conversion needs two host rows, an hbp_devportal_bizapp record and an
 * hbss_bussinessfield record, which storeHostRows creates. The app supplies the consumer app and
 * cloud, and the field's id 109010 becomes the subscribed domain even for a publisher without
 * publishbd. Each test resets the store and sets the current user to 42.
 */
package kd.hdtc.hrdi.business.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

class MsgSubscriberDomainServiceTest {
    private static final String SUB = "hrcs_msgsubscriber";
    private final IMsgSubscriberDomainService service = ServiceFactory.getService(IMsgSubscriberDomainService.class);

    @BeforeEach
    void reset() {
        DataStore.reset();
        // User 42 appears as suber, or suberId in map form, on every converted subscriber.
        RequestContext.get().setCurrUserId(42L);
    }

    @Test
    void publishersBecomeSavedSubscribers() {
        // Both host rows are required; the next test shows that conversion throws when either one
        // is missing.
        storeHostRows(true, true);
        Date date = new Date();
        DynamicObject first = publisher("P1", "Pub one");
        // Only the first publisher carries these fields. They reach its subscriber under the names
        // asserted below: publishdate as pubdate, actiontype as msgactiontype and publishbd as
        // msgdomain.
        Map.of("actioncloud", "C1", "actionapp", "A1", "publishbd", 109010L, "actiontype", "save", "action", "act",
                "msgtag", "tag", "puber", 7L, "publishdate", date, "pubstatus", "1", "issubscribe", true).forEach(first::set);
        SaveServiceHelper.save(new DynamicObject[]{first});
        // Conversion runs first and msgSubscriber then stores the results; the ids are read back
        // from the same objects.
        List<DynamicObject> subscribers = service.toMsgSubscriberList(List.of(first, publisher("P2", "Pub two")));
        assertTrue(service.msgSubscriber(subscribers).isSuccess());

        DynamicObject one = DataStore.load(SUB, subscribers.get(0).getLong("id"));
        DynamicObject two = DataStore.load(SUB, subscribers.get(1).getLong("id"));
        assertNotEquals(one.getLong("id"), two.getLong("id"));
        // Each number follows the subscriber code rule as MS plus six digits, and the two rows get
        // different numbers.
        assertTrue(one.getString("number").matches("MS\\d{6}"));
        assertNotEquals(one.getString("number"), two.getString("number"));
        // Expected string forms: the app id and cloud come from the host app row, and subscribebd
        // and msgdomain from 109010. The consumer service and method are fixed, msgcode equals the
        // publisher number, puber is 7, suber is the current user 42, and substatus is 1.
        Map.ofEntries(Map.entry("name", "Pub one"), Map.entry("consumerapp", "33ZTSDV7P6VX"), Map.entry("consumercloud", "HR"),
                Map.entry("subscribebd", "109010"), Map.entry("consumerservice", "changeEventCommonConsumer"),
                Map.entry("consumermethod", "consumerSaveMsg"), Map.entry("msgpublisher.number", "P1"), Map.entry("msgcode", "P1"),
                Map.entry("actioncloud", "C1"), Map.entry("actionapp", "A1"), Map.entry("msgdomain", "109010"),
                Map.entry("msgactiontype", "save"), Map.entry("action", "act"), Map.entry("msgtag", "tag"), Map.entry("puber", "7"),
                Map.entry("suber", "42"), Map.entry("pubstatus", "1"), Map.entry("substatus", "1"))
                .forEach((key, value) -> assertEquals(value, one.getString(key), key));
        // pubdate keeps the publisher's Date value.
        assertEquals(date, one.get("pubdate"));
        assertTrue(one.getBoolean("issubscribe"));
        // The bare second publisher still yields a subscriber named after it.
        assertEquals("Pub two", two.getString("name"));
    }

    @Test
    void missingHostDataOrFailedSaveThrows() {
        List<DynamicObject> publishers = List.of(publisher("P1", "Pub one"));
        // With no app row, conversion fails with the message about the hrdi app.
        assertEquals("hrdi app should not be empty", assertThrows(HRDBSBizException.class,
                () -> service.toMsgSubscriberList(publishers)).getMessage());
        // With the app row but no business field row, conversion fails with the businessField
        // message.
        storeHostRows(true, false);
        assertEquals("businessField should not be empty", assertThrows(HRDBSBizException.class,
                () -> service.toMsgSubscriberList(publishers)).getMessage());
        // The store still holds the app from the previous call, so both host rows now exist;
        // removing codeRule from the subscriber schema is the only reason this conversion throws.
        storeHostRows(false, true);
        JSONObject schema = MetadataServiceHelper.getSchema(SUB);
        schema.remove("codeRule");
        MetadataServiceHelper.register(MetadataServiceHelper.build(schema));
        assertThrows(HRDBSBizException.class, () -> service.toMsgSubscriberList(publishers));

        // Starts again from an empty store that has both host rows.
        DataStore.reset();
        storeHostRows(true, true);
        // A blank name passes conversion but is rejected when the subscribers are saved.
        List<DynamicObject> unnamed = service.toMsgSubscriberList(List.of(publisher("P3", " "), publisher("P4", "Pub four")));
        // msgSubscriber rejects the whole batch with the name message, and the empty store
        // afterwards shows that the valid P4 was not saved either.
        assertEquals("\"Name\" must be filled in.", assertThrows(HRDBSBizException.class,
                () -> service.msgSubscriber(unnamed)).getMessage());
        assertTrue(DataStore.query(SUB, null).isEmpty());
    }

    @Test
    void subscriberMapsGoToTheMessageService() {
        storeHostRows(true, true);
        List<Object> received = new ArrayList<>();
        // A stub of the hrcs message service that records each list it receives and answers with
        // id 5.
        HRMServiceHelper.register("hrcs", "IHRCSMsgService", new Object() {
            public List<Long> saveMsgSubscriberList(List<Map<String, Object>> maps) {
                received.add(maps);
                return List.of(5L);
            }
        });
        List<Map<String, Object>> maps = service.toMsgSubscriberMapList(List.of(publisher("P1", "Pub one")));
        // batchMsgSubscriber returns the service's ids and passes on a list equal to the maps it
        // was given.
        assertEquals(List.of(5L), service.batchMsgSubscriber(maps));
        assertEquals(List.of(maps), received);

        Map<String, Object> map = new HashMap<>(maps.get(0));
        // msgSubNo is generated, so it is removed before the comparison, but it must still match
        // MS plus six digits.
        assertTrue(((String) map.remove("msgSubNo")).matches("MS\\d{6}"));
        // The map uses the service's camel-case keys. The consumer values match the object form,
        // isNonoriginal is "0", the ids are Longs and description is empty.
        Map<String, Object> expected = new HashMap<>(Map.of("msgPublisherNo", "P1", "subStatus", "1", "consumerCloudId", "HR",
                "consumerAppId", "33ZTSDV7P6VX", "consumerService", "changeEventCommonConsumer", "consumerMethod", "consumerSaveMsg",
                "isNonoriginal", "0", "subscribeDdId", 109010L, "suberId", 42L, "description", ""));
        // apiEntryEntity is present with a null value; Map.of cannot hold null, which is why the
        // expected map is a HashMap.
        expected.put("apiEntryEntity", null);
        assertEquals(expected, map);

        HRMServiceHelper.register("hrcs", "IHRCSMsgService", new Object() {
            public List<Long> saveMsgSubscriberList(List<Map<String, Object>> maps) {
                throw new IllegalStateException("hrcs down");
            }
        });
        // A failure inside the service comes back as HRDBSBizException that carries the original
        // message.
        assertEquals("hrcs down", assertThrows(HRDBSBizException.class, () -> service.batchMsgSubscriber(maps)).getMessage());
    }

    @Test
    void onlyUnsubscribedOnesAreResubscribed() {
        // Two pending rows (substatus 0, enable 0) and one row with substatus 2; only the first
        // pending row and the substatus-2 row are passed in.
        long pending = subscriber("0");
        long other = subscriber("2");
        long notAsked = subscriber("0");
        assertTrue(service.reMsgSubscriber(List.of(pending, other)).isSuccess());
        // Only the requested pending row changes, to substatus 1 and enable 1. The substatus-2 row
        // and the pending row that was not passed keep their values.
        assertEquals("1|1", state(pending));
        assertEquals("2|0", state(other));
        assertEquals("0|0", state(notAsked));
    }

    /**
     * Joins substatus and enable as "substatus|enable" so each state is a single string
     * comparison.
     */
    private static String state(long id) {
        DynamicObject row = DataStore.load(SUB, id);
        return row.getString("substatus") + "|" + row.getString("enable");
    }

    private static long subscriber(String subStatus) {
        DynamicObject row = new DynamicObject(MetadataServiceHelper.getDataEntityType(SUB));
        Map.of("number", "MS1", "name", "S", "substatus", subStatus, "enable", "0").forEach(row::set);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    private static DynamicObject publisher(String number, String name) {
        DynamicObject publisher = new DynamicObject(MetadataServiceHelper.getDataEntityType("hrcs_msgpublisher"));
        // Ids are fixed at 11 for P1 and 12 for every other number, so two non-P1 publishers in
        // one list would share an id.
        publisher.set("id", "P1".equals(number) ? 11L : 12L);
        publisher.set("number", number);
        publisher.set("name", name);
        return publisher;
    }

    /**
     * Creates the host rows that conversion reads: app 33ZTSDV7P6VX in cloud HR, and business
     * field 109010. Each flag adds its row and leaves rows already stored in place.
     */
    private static void storeHostRows(boolean app, boolean field) {
        if (app) {
            DynamicObject bizApp = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbp_devportal_bizapp"));
            bizApp.set("id", "33ZTSDV7P6VX");
            bizApp.set("bizcloud", "HR");
            SaveServiceHelper.save(new DynamicObject[]{bizApp});
        }
        if (field) {
            DynamicObject businessField = new DynamicObject(MetadataServiceHelper.getDataEntityType("hbss_bussinessfield"));
            businessField.set("id", 109010L);
            SaveServiceHelper.save(new DynamicObject[]{businessField});
        }
    }
}
