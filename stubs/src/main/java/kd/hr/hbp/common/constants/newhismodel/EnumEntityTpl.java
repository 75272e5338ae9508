// Stand-in for the host platform: entity templates of the history model.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumEntityTpl {
    LINETIMESEQ_TPL("hbp_linetimeseqtpl");

    private final String number;

    EnumEntityTpl(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
