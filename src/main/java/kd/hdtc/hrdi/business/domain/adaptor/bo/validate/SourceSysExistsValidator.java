/*
 * Checks that each middle-table row's source-system number names an existing source system, and
 * returns an error message keyed by the row id for each row that fails. All numbers from every row
 * are gathered first so that existence is looked up in one batched query. A second pass over the
 * same rows then compares each number against the keys the query returned.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;

/**
 * @desc 来源系统是否存在校验
 */
public class SourceSysExistsValidator implements IMidTableDataValidator {

    private final IIntSourceSysDomainService iIntSourceSysDomainService = ServiceFactory.getService(IIntSourceSysDomainService.class);

    /**
     * The template has one %s placeholder, which is filled with the source-system number that was
     * not found.
     */
    private final String SOURCE_SYS_EXISTS_ERROR = ResManager.loadKDString("字段“来源系统”的值“%s”不存在或已删除。",
            "SourceSysExistsValidator_0", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        // 收集所有来源系统编号
        Set<String> sourceSysSet = new HashSet<>(16);
        dynMap.forEach((bizDyn, midDynList) -> midDynList.forEach(midDyn -> sourceSysSet.add(midDyn.getString("hrdisourcesys"))));

        Map<String, DynamicObject> sourceSystemsMap = this.iIntSourceSysDomainService.querySourceSysByNumberList(sourceSysSet);
        // Only the keys are used: a number counts as existing exactly when it is a key of the
        // returned map.
        Set<String> sourceSysNumberSet = sourceSystemsMap.keySet();

        Map<Long, String> resultMap = new HashMap<>(16);
        dynMap.forEach((bizDyn, midDynList) -> midDynList.forEach(midDyn -> {
            String sourceSysNumber = midDyn.getString("hrdisourcesys");
            // 不存在
            if (!sourceSysNumberSet.contains(sourceSysNumber)) {
                // Locale.ROOT keeps the message formatting the same whatever the server's default
                // locale is.
                String errorInfo = String.format(Locale.ROOT, SOURCE_SYS_EXISTS_ERROR, sourceSysNumber);
                // The error is keyed by the middle-table row id, not by the business object, and a
                // later row with the same id overwrites an earlier message.
                resultMap.put(midDyn.getLong("id"), errorInfo);
            }
        }));
        // An empty map means every row passed.
        return resultMap;
    }

}
