/*
 * Maps each row of a config field tree to the root row it hangs under. The constructor first
 * records each row's parent and makes a line for each row whose pid is 0. It then walks up from
 * every row to its root and stores the result, so each later lookup is a single map read.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 中间表配置字段树：每行所属的实体行
 */
public class MidTableConfigEntryBo {

    /**
     * 字段树行id与其所属实体行
     */
    private final Map<Long, MidTableConfigEntryLineBo> belongEntityLineMap = new HashMap<>(16);

    public MidTableConfigEntryBo(DynamicObjectCollection treeRows) {
        Map<Long, Long> idPidMap = new LinkedHashMap<>(16);
        Map<Long, MidTableConfigEntryLineBo> rootLineMap = new HashMap<>(16);
        for (DynamicObject row : treeRows) {
            long id = row.getLong("id");
            long pid = row.getLong("pid");
            // On a duplicate id, the first row's parent is kept, just as putIfAbsent keeps the
            // first root line.
            idPidMap.putIfAbsent(id, pid);
            if (pid == 0L) {
                rootLineMap.putIfAbsent(id, new MidTableConfigEntryLineBo(id, row.getString("entitynumber")));
            }
        }
        idPidMap.keySet().forEach(id -> {
            MidTableConfigEntryLineBo line = findRootLine(id, idPidMap, rootLineMap);
            // Rows whose chain never reaches a root are left out, so a lookup for them returns
            // null.
            if (line != null) {
                belongEntityLineMap.put(id, line);
            }
        });
    }

    /**
     * 沿pid向上找到根行；根行属于它自己，找不到根行时返回null
     */
    private static MidTableConfigEntryLineBo findRootLine(Long id, Map<Long, Long> idPidMap,
                                                          Map<Long, MidTableConfigEntryLineBo> rootLineMap) {
        Long current = id;
        // The walk stops at the first id that is a root; a pid of 0, or an id with no recorded
        // parent, ends it with null. Example: rows 1 (pid 0), 2 (pid 1) and 3 (pid 2) all map to
        // the line of root 1.
        while (current != null && !rootLineMap.containsKey(current)) {
            Long pid = idPidMap.get(current);
            current = pid == null || pid == 0L ? null : pid;
        }
        return current == null ? null : rootLineMap.get(current);
    }

    /**
     * 返回字段树行所属的实体行，没有时返回null
     */
    public MidTableConfigEntryLineBo getBelongEntityLine(long id) {
        // An id that was never in the tree also returns null.
        return belongEntityLineMap.get(id);
    }
}
