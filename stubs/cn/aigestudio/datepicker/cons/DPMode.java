// Stands for aigestudio DatePicker's DPMode: SINGLE lets one day be picked.
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE
}
