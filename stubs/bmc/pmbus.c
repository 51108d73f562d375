/*
 * Stand-in for the managed server's BMC: the I2C devices it reaches by Master Write-Read (App 52h,
 * IPMI 2.0 section 22.11: bus byte, 8-bit slave address, read count, bytes to write; the reply
 * holds the bytes read), as IPMII2CPMBusCommand sends it. They sit on private bus 3 (bus byte
 * 07h), where the client looks on the AMI and ATEN families:
 *   78h, 7Ah  two power supplies answering PMBus reads (command codes of the PMBus
 *             specification): VOUT_MODE 21h (17h: LINEAR16, exponent -9), STATUS_BYTE 78h (as the
 *             client reads it: 01h ok, 04h input under voltage), READ_VIN 88h, READ_IIN 89h,
 *             READ_VOUT 8Bh, READ_IOUT 8Ch, READ_TEMPERATURE_1/2 8Dh/8Eh, READ_FAN_SPEED_1/2
 *             90h/91h, READ_POUT 96h, READ_PIN 97h (LINEAR11, with the exponents the client
 *             expects: -1, -6, -3, 0; fans in its unit of 30/0.262 RPM), PMBUS_REVISION 98h
 *             (22h); one character per register of the serial number D0h-DEh, the model E0h-EAh
 *             and the revision F0h-F5h.
 *   70h, 72h  the same supplies' FRU controllers: 00h status (1 ok, 0 fault), 01h temperature
 *             (degrees C), 02h fan speed (RPM, 2 bytes LSB first).
 *   C0h, C2h  battery backup modules 1 and 2 (not on bmc2): Smart Battery Data Specification
 *             words, LSB first: 08h temperature (0.1 K), 09h voltage (mV), 0Ah current (mA,
 *             signed), 0Dh relative state of charge (%), 16h battery status; 3Ch auto discharge
 *             interval (days; a written byte sets it), 3Dh a written 01h starts a discharge.
 *   E0h       the board CPLD: 00h version (major, minor).
 * The readings follow from the state kept per supply (input voltage, output voltage and current)
 * and per module (charge, discharging since when). A discharge takes 1 % of charge each 6 s down
 * to 0, then the module charges again at the same rate.
 * Any other address, or another bus, answers 83h (NAK on write) as an empty bus does; a device
 * NAKs a command code it does not know.
 */
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>

#define PMBUS_BUS 0x07
#define NAK 0x83

static struct psu {
    unsigned char addr, fru;
    double vin, vout, iout;
    const char *serial, *model, *revision;
} psus[] = {
    { 0x78, 0x70, 230.0, 12.05, 18.5, "PS920A100000123", "PS-920W-AC1", "REV1.2" },
    { 0x7A, 0x72, 229.5, 12.03, 17.9, "PS920A100000124", "PS-920W-AC1", "REV1.2" },
};

static struct bbp {
    unsigned char addr;
    int present, level, discharging, days;
    time_t since;
} bbps[] = { { 0xC0 }, { 0xC2 }, { 0xC4 }, { 0xC6 } };

/* A LINEAR11 word: 5-bit exponent n above an 11-bit mantissa. */
static int
linear11(double v, int n)
{
    double m = n < 0 ? v * (1 << -n) : v / (1 << n);

    return ((n & 0x1F) << 11) | ((int) (m + 0.5) & 0x7FF);
}

/*
 * Output power while the mains is there (above 180 V); input power at 92 % efficiency; the
 * inner temperature and the fan follow the load.
 */
static double pout(struct psu *p) { return p->vin > 180 ? p->vout * p->iout : 0; }
static double inner_temp(struct psu *p) { return 27 + pout(p) / 25; }
static double fan_rpm(struct psu *p) { return 2000 + 150 * (inner_temp(p) - 27); }

static int
psu_read(struct psu *p, unsigned char cmd, int *value)
{
    switch (cmd) {
    case 0x21: *value = 0x17; break;
    case 0x78: *value = p->vin > 180 ? 0x01 : 0x04; break;
    case 0x88: *value = linear11(p->vin, -1); break;
    case 0x89: *value = linear11(pout(p) / 0.92 / p->vin, -6); break;
    case 0x8B: *value = (int) (pout(p) > 0 ? p->vout * 512 + 0.5 : 0); break;
    case 0x8C: *value = linear11(pout(p) > 0 ? p->iout : 0, -3); break;
    case 0x8D: *value = linear11(27, 0); break;
    case 0x8E: *value = linear11(inner_temp(p), 0); break;
    case 0x90: *value = linear11(fan_rpm(p) * 0.262 / 30, 0); break;
    case 0x91: *value = linear11((fan_rpm(p) - 120) * 0.262 / 30, 0); break;
    case 0x96: *value = linear11(pout(p), 0); break;
    case 0x97: *value = linear11(pout(p) / 0.92, 0); break;
    case 0x98: *value = 0x22; break;
    default:
        if (cmd >= 0xD0 && cmd <= 0xDE) *value = p->serial[cmd - 0xD0];
        else if (cmd >= 0xE0 && cmd <= 0xEA) *value = p->model[cmd - 0xE0];
        else if (cmd >= 0xF0 && cmd <= 0xF5) *value = p->revision[cmd - 0xF0];
        else return 0;
    }
    return 1;
}

static int
fru_read(struct psu *p, unsigned char reg, int *value)
{
    switch (reg) {
    case 0x00: *value = p->vin > 180; break;
    case 0x01: *value = (int) (inner_temp(p) + 0.5); break;
    case 0x02: *value = (int) (fan_rpm(p) + 0.5); break;
    default: return 0;
    }
    return 1;
}

/* The module's charge now; a discharge that reaches 0 ends and charging starts. */
static int
bbp_charge(struct bbp *b)
{
    int steps = (int) (time(NULL) - b->since) / 6;

    if (b->discharging && b->level - steps <= 0) {
        b->level = 0;
        b->discharging = 0;
        b->since = time(NULL);
        return 0;
    }
    if (b->discharging)
        return b->level - steps;
    return b->level + steps > 100 ? 100 : b->level + steps;
}

static int
bbp_read(struct bbp *b, unsigned char reg, int *value)
{
    int c = bbp_charge(b);

    switch (reg) {
    case 0x08: *value = (b->discharging ? 35 : 28) * 10 + 2731; break;
    case 0x09: *value = 11800 + 14 * c; break;
    case 0x0A: *value = (b->discharging ? -4000 : c < 100 ? 1500 : 0) & 0xFFFF; break;
    case 0x0D: *value = c; break;
    case 0x16: *value = 0x0080 | (b->discharging ? 0x0040 : 0) | (c == 100 ? 0x0020 : 0)
                   | (c == 0 ? 0x0010 : 0) | (c < 20 ? 0x0200 : 0); break;
    case 0x3C: *value = b->days; break;
    default: return 0;
    }
    return 1;
}

static int
bbp_write(struct bbp *b, unsigned char reg, unsigned char v)
{
    if (reg == 0x3C && v >= 1 && v <= 63)
        b->days = v;
    else if (reg == 0x3D && v == 0x01) {
        b->level = bbp_charge(b);
        b->since = time(NULL);
        b->discharging = 1;
    } else
        return 0;
    return 1;
}

static void
master_write_read(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                  unsigned int *rdata_len, void *cb_data)
{
    unsigned int i, count;
    int value = 0, found = 0, write;

    if (msg->len < 3)
        { rdata[0] = 0xC7; *rdata_len = 1; return; }
    count = msg->data[2];
    write = msg->len > 4;
    if (count > 35)
        { rdata[0] = 0xCA; *rdata_len = 1; return; }
    if (msg->data[0] == PMBUS_BUS && msg->len >= 4) {
        for (i = 0; i < sizeof(psus) / sizeof(psus[0]); i++) {
            if (msg->data[1] == psus[i].addr)
                found = !write && psu_read(&psus[i], msg->data[3], &value);
            else if (msg->data[1] == psus[i].fru)
                found = !write && fru_read(&psus[i], msg->data[3], &value);
        }
        for (i = 0; i < 4; i++)
            if (msg->data[1] == bbps[i].addr && bbps[i].present)
                found = write ? msg->len == 5 && bbp_write(&bbps[i], msg->data[3], msg->data[4])
                              : bbp_read(&bbps[i], msg->data[3], &value);
        if (msg->data[1] == 0xE0 && msg->data[3] == 0x00 && !write) {
            found = 1;
            value = 0x0B02;     /* CPLD version 02h.0Bh */
        }
    }
    if (!found)
        { rdata[0] = NAK; *rdata_len = 1; return; }
    /* Registers are read LSB first; bytes past a register's end read as FFh. */
    rdata[0] = 0;
    for (i = 0; i < count; i++)
        rdata[1 + i] = i < 2 ? (value >> (8 * i)) & 0xFF : 0xFF;
    *rdata_len = 1 + count;
}

int
pmbus_init(sys_data_t *sys, const char *options)
{
    int i, has_bbp = !(options && strstr(options, "name=bmc2"));

    /* Modules 1 and 2 fitted (bmc2's board has none): one charged, one charging. */
    for (i = 0; i < 2; i++) {
        bbps[i].present = has_bbp;
        bbps[i].level = 100 - 8 * i;
        bbps[i].days = 30;
        bbps[i].since = time(NULL);
    }
    return ipmi_emu_register_cmd_handler(0x06, 0x52, master_write_read, NULL);
}
