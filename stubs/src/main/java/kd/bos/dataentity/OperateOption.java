/* Stand-in for the platform (kd.bos): the option variables of an operation. */
package kd.bos.dataentity;

import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables;

    public OperateOption(Map<String, String> variables) {
        this.variables = variables;
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
