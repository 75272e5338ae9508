/*
 * Mutable holder for the four ids of one person record chain, in this order: person, employee,
 * cmpemp and depemp. It defines no equals, so the tests compare entries by reading the getters.
 */
package kd.hdtc.hrdi.common.pojo;

/**
 * 人员四大主体id：人员、员工、雇佣、任职经历
 */
public class FourFloorPersonIdEntry {

    /**
     * 人员id
     */
    private Long personId;

    /**
     * 员工id
     */
    private Long employeeId;

    /**
     * 雇佣id
     */
    private Long cmpempId;

    /**
     * 任职经历id
     */
    private Long depempId;

    /**
     * All four ids start as null and are filled through the setters afterwards.
     */
    public FourFloorPersonIdEntry() {
    }

    /**
     * The arguments are positional and all are Long, so a call such as (1L, 11L, 21L, 31L) must
     * keep the order person, employee, cmpemp, depemp.
     */
    public FourFloorPersonIdEntry(Long personId, Long employeeId, Long cmpempId, Long depempId) {
        this.personId = personId;
        this.employeeId = employeeId;
        this.cmpempId = cmpempId;
        this.depempId = depempId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }
}
