/*
 * Defines four rule types, each with a numeric code from 1 to 4 and a label. It also provides
 * lookups between codes, constant names and constants.
 */
package com.em.ads.model.enums;

public enum RuleTypeEnum {
    waterfall(1,"瀑布流"),
    bidding(2,"竞价"),
    bidding_waterfall(3,"竞价+瀑布流"),
    mix_bidding(4,"混合竞价");
    ;


    private final int value;
    private final String label;


    RuleTypeEnum(int value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * 竞价+瀑布流、混合竞价直接返回 true，其余按名称比对值
     */
    public static boolean equalsName2Value(String name, int value){
        // Codes 3 and 4 match any name, so equalsName2Value("waterfall", 4) is true. For other
        // codes the name must equal a constant's name(), not its label, and an unknown name gives
        // false.
        if (value == bidding_waterfall.getValue() || value == mix_bidding.getValue()) {
            return true;
        }
        for(RuleTypeEnum ruleTypeEnum : values()){
            if(ruleTypeEnum.name().equals(name)){
                return ruleTypeEnum.getValue()==value;
            }
        }
        return false;
    }

    public static String getNameByValue(int value){
        RuleTypeEnum ruleTypeEnum = valueOf(value);
        return ruleTypeEnum==null?null:ruleTypeEnum.name();
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the built-in valueOf(String), but an unknown code returns null instead of
     * throwing. getNameByValue passes that null on, so code 9 gives null.
     */
    public static RuleTypeEnum valueOf(int value){
        for(RuleTypeEnum ruleTypeEnum : values()){
            if(ruleTypeEnum.getValue()==value){
                return ruleTypeEnum;
            }
        }
        return null;
    }
}
