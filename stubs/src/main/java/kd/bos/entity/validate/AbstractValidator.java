/* Stand-in for the platform (kd.bos): a validator; the host sets its bills and reads its errors. */
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.OperationRunner;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private String entityKey;

    private String operateKey;

    private OperateOption option;

    private OperationResult operationResult;

    private List<ExtendedDataEntity> falseDataEntities;

    public abstract void validate();

    /** Called by the host before validate. */
    public void initialize(String entityKey, String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities,
            OperationResult operationResult, List<ExtendedDataEntity> falseDataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
        this.operationResult = operationResult;
        this.falseDataEntities = falseDataEntities;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    /** Every bill with an error so far in this operation. */
    public List<ExtendedDataEntity> getFalseDataEntities() {
        return falseDataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.Error, message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ErrorLevel.FatalError, message);
    }

    private void addMessage(ExtendedDataEntity dataEntity, ErrorLevel level, String message) {
        OperateErrorInfo errorInfo = new OperateErrorInfo();
        errorInfo.setTitle(OperationRunner.label(dataEntity.getDataEntity()));
        errorInfo.setErrorLevel(level.name());
        errorInfo.setMessage(message);
        operationResult.addErrorInfo(errorInfo);
        if (!falseDataEntities.contains(dataEntity)) {
            falseDataEntities.add(dataEntity);
        }
    }
}
