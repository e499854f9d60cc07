/*
 * Maps each tax system constant to the id of its record; CHN holds id 1.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 税收制度（bastax_taxationsys）映射
 */
public enum TaxationsysMappingEnum {
    /**
     * 中国税制
     */
    CHN(1L);

    private final Long id;

    TaxationsysMappingEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
