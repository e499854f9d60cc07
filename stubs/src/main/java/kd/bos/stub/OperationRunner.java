/*
 * Stand-in for the platform (kd.bos): the host's part of an operation. It loads a case's stored records
 * and bills, calls the plug-in's events in the platform's order, carries out save (setting first what an
 * enable, disable, submit or audit sets) or delete, and prints each error and the stored records after the operation.
 */
package kd.bos.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class OperationRunner {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    /** What the platform's own operation sets on its bills before it saves them: operation key, property, value. */
    private static final String[][] OPERATION_STATES = {{"enable", "enable", "1"}, {"disable", "enable", "0"},
            {"submit", "billstatus", "B"}, {"audit", "billstatus", "C"}};

    private OperationRunner() {
    }

    /** Runs the case file named by the first argument and prints the result. */
    public static void main(String[] args) throws Exception {
        System.out.print(run(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
    }

    /** Runs a case given as JSON text; returns each error, then each stored record, one a line. */
    public static String run(String caseJson) throws ReflectiveOperationException {
        JSONObject input = JSON.parseObject(caseJson, Feature.OrderedField);
        String entity = input.getString("entity");
        String key = input.getString("operation");
        MemoryStore.clear();
        Map<String, DynamicObject> byId = loadStored(input.getJSONObject("stored"));
        List<ExtendedDataEntity> bills = new ArrayList<>();
        JSONArray billInput = input.getJSONArray("bills");
        for (int i = 0; billInput != null && i < billInput.size(); i++) {
            bills.add(new ExtendedDataEntity(bill(entity, billInput.getJSONObject(i), byId)));
        }
        Map<String, String> variables = new LinkedHashMap<>();
        JSONObject variableInput = input.getJSONObject("variables");
        if (variableInput != null) {
            variableInput.forEach((name, value) -> variables.put(name, String.valueOf(value)));
        }

        AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(input.getString("plugin"))
                .getDeclaredConstructor().newInstance();
        OperationResult result = new OperationResult();
        plugin.initialize(new MainEntityType(entity), result);
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugin.onAddValidators(validators);
        List<ExtendedDataEntity> failed = new ArrayList<>();
        OperateOption option = new OperateOption(variables);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initialize(entity, key, option, bills.toArray(new ExtendedDataEntity[0]), result, failed);
            validator.validate();
        }
        DynamicObject[] passed = bills.stream().filter(b -> !failed.contains(b)).map(ExtendedDataEntity::getDataEntity)
                .toArray(DynamicObject[]::new);
        if (passed.length > 0) {
            BeforeOperationArgs before = new BeforeOperationArgs(key, passed);
            plugin.beforeExecuteOperationTransaction(before);
            if (!before.isCancel()) {
                BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(key, passed);
                plugin.beginOperationTransaction(begin);
                passed = begin.getDataEntities();
                if ("delete".equalsIgnoreCase(key)) {
                    for (DynamicObject bill : passed) {
                        MemoryStore.remove(entity, bill.getPkValue());
                    }
                } else {
                    for (String[] state : OPERATION_STATES) {
                        if (state[0].equalsIgnoreCase(key)) {
                            for (DynamicObject bill : passed) {
                                bill.set(state[1], state[2]);
                            }
                        }
                    }
                    SaveServiceHelper.save(passed);
                }
                plugin.endOperationTransaction(new EndOperationTransactionArgs(key, passed));
                plugin.afterExecuteOperationTransaction(new AfterOperationArgs(key, passed));
            }
        }

        StringBuilder out = new StringBuilder();
        for (OperateErrorInfo error : result.getAllErrorInfo()) {
            out.append(error.getTitle() == null ? "operation" : error.getTitle()).append(": ")
                    .append(error.getErrorLevel()).append(": ").append(error.getMessage()).append('\n');
        }
        MemoryStore.all().forEach((name, records) -> records.forEach(r -> out.append(name).append(' ')
                .append(r.getPkValue()).append(' ').append(JSON.toJSONString(MemoryStore.plain(r))).append('\n')));
        return out.toString();
    }

    /** How an error names its bill: number, billno or id. */
    public static String label(DynamicObject bill) {
        for (String name : new String[] {"number", "billno", "id"}) {
            if (bill.get(name) != null) {
                return bill.getString(name);
            }
        }
        return "";
    }

    /** Stores every record of the case: first each record with its id, then its values, so references resolve. */
    private static Map<String, DynamicObject> loadStored(JSONObject stored) {
        Map<String, DynamicObject> byId = new HashMap<>();
        Map<DynamicObject, JSONObject> inputs = new LinkedHashMap<>();
        if (stored != null) {
            stored.forEach((entity, records) -> {
                for (Object input : (JSONArray) records) {
                    DynamicObject record = new DynamicObject(entity);
                    byId.put(String.valueOf(((JSONObject) input).get("id")), record);
                    inputs.put(record, (JSONObject) input);
                }
            });
        }
        inputs.forEach((record, input) -> {
            fill(record, input, byId);
            MemoryStore.put(record);
        });
        return byId;
    }

    /** A bill whose id is a stored record of the entity starts from that record, with the bill's values set on it. */
    private static DynamicObject bill(String entity, JSONObject input, Map<String, DynamicObject> byId) {
        Object id = input.get("id");
        DynamicObject stored = id == null ? null : MemoryStore.find(entity, id);
        if (stored == null) {
            return fill(new DynamicObject(entity), input, byId);
        }
        DynamicObject bill = stored.copy();
        input.forEach((name, value) -> bill.set(name, value(name, value, byId)));
        return bill;
    }

    private static DynamicObject fill(DynamicObject object, JSONObject input, Map<String, DynamicObject> byId) {
        input.forEach((name, value) -> object.getValues().put(name, value(name, value, byId)));
        return object;
    }

    /**
     * An object whose id is a stored record's stands for it, other objects are plain values, an array is an
     * entry; yyyy-MM-dd text is a date, a name a multi-language value.
     */
    private static Object value(String name, Object value, Map<String, DynamicObject> byId) {
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object row : (JSONArray) value) {
                rows.add(fill(new DynamicObject(null), (JSONObject) row, byId));
            }
            return rows;
        }
        if (value instanceof JSONObject) {
            Object id = ((JSONObject) value).get("id");
            DynamicObject stored = id == null ? null : byId.get(String.valueOf(id));
            return stored != null ? stored : fill(new DynamicObject(null), (JSONObject) value, byId);
        }
        if (value instanceof String && DATE.matcher((String) value).matches()) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
            } catch (ParseException e) {
                throw new IllegalArgumentException(value.toString(), e);
            }
        }
        if ("name".equals(name) && value instanceof String) {
            return new OrmLocaleValue((String) value);
        }
        return "id".equals(name) && value instanceof Number ? ((Number) value).longValue() : value;
    }
}
