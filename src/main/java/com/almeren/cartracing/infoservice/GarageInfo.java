/*
 * Holds a garage's registration or change details as public fields, builds a multi-line text
 * summary for display, and orders garages by their validity period in days. The no-argument
 * constructor fills the display fields with placeholder text. The other two constructors set
 * either the string id or the int car_code, along with the name, shortcut, phone and address.
 */
package com.almeren.cartracing.infoservice;

public class GarageInfo implements Comparable{
    public String id;
    public int car_code, level, payCost, validated_days, passed;
    public String shortcut, name, tel, addr, contact, business, partner;
    public String payMode, register_date, car_license, latitude, longitude;
    public String password;
    public GarageInfo() {
        shortcut = "汽车云";
        name = "汽车云管理";
        tel = "13800000000";
        addr = "北京市 海淀区";
        contact = "张三";
        business = "汽车云服务";
    }
    public GarageInfo(String id, String name, String shortcut, String tel, String addr) {
        this.id = id;
        this.name = name;
        this.shortcut = shortcut;
        this.tel = tel;
        this.addr = addr;
    }
    public GarageInfo(int car_code, String name, String shortcut, String tel, String addr){
        this.car_code = car_code;
        this.name = name;
        this.shortcut = shortcut;
        this.tel = tel;
        this.addr = addr;
    }
    /**
     * Copies only car_code, name, shortcut, address and phone; every other field keeps its current
     * value.
     */
    public void copyData(GarageInfo garageInfo){
        car_code = garageInfo.car_code;
        this.name = garageInfo.name;
        this.shortcut = garageInfo.shortcut;
        this.addr = garageInfo.addr;
        this.tel = garageInfo.tel;
    }

    @Override
    public  String toString(){
        String typeInfo = "";
        // passed 0 labels the summary as registration info, 1 as change info, and any other value
        // gives no label.
        if(passed == 0){
            typeInfo="注册信息";
        }else if(passed == 1){
            typeInfo = "变更信息";
        }
        // Validity is shown in whole months by integer division by 30, e.g. 95 days shows as 3.
        return typeInfo + "\n名称:"+name+"\n简称:"+shortcut+" "+level+"级"+"\n注册日期:"+register_date+" 有效期:"+validated_days/30+"月"
                +"\n支付金额:"+payCost+"元 "+payMode+"\n服务:"+business+"\n地址:"+addr+"\n电话:"+tel+"\n联系人:"+contact+"\n经办人:"+partner;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by validated_days ascending, e.g. 30 against 90 gives -60, so 30 sorts first; o
        // must be a GarageInfo or the cast throws.
        return validated_days - (((GarageInfo)o).validated_days);
    }
}
