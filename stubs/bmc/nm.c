/*
 * Stand-in for the server's Intel Node Manager: the management engine that bmc1.emu adds as a
 * second controller on IPMB (slave address 2Ch, channel 0) and names in its Node Manager OEM
 * SDR. Part of the BMC stand-in module (oem.c). Answers the Intel Node Manager 2.0 commands
 * (NetFn 2Eh, the Intel IANA number 57 01 00 first in request and reply, numbers LSB first)
 * that reach that controller, i.e. bridged by the BMC's Send Message; sent to the BMC itself
 * (20h) they get C1h (invalid command), as from a BMC without Node Manager.
 *   C0h enable/disable policy control: global (00h/01h), domain (02h/03h), policy (04h/05h)
 *   C1h set policy (bit 4 of the policy type clear: remove it), C2h get policy
 *   C7h reset statistics: 00h global, 01h one policy; C8h get statistics: 01h global power,
 *       02h global inlet temperature, 11h a policy's power, 12h its trigger (inlet temperature)
 *   C9h get capabilities (trigger types 0-4), CAh get version (2.0, firmware 2.10)
 *   CCh set, CDh get total power budget (watts, 2 bytes; 0 = none)
 * One domain (0, the entire platform); policies 1 (no trigger, 300 W) and 2 (inlet temperature
 * above 35 C, 150 W) to start with. Once a second the platform's demand is taken (180-235 W,
 * rising by 5 W a second over 12 s), capped by the budget and by every enabled policy that is
 * triggered (no trigger, or the inlet temperature above its trigger limit; the other trigger
 * types never fire here), giving the power reading; the inlet temperature is 20 C + reading / 50.
 * The statistics count these readings (current, minimum, maximum, average, seconds since reset).
 * Codes: 80h no such policy, 81h no such domain, 82h unknown trigger type, 84h power limit out of
 * range. ipmi_sim refuses Get Message (App 33h) on LAN sessions, so the BMC's receive message
 * queue, where the answers to bridged requests wait, could not be read: it is allowed here.
 */
#include <string.h>
#include <time.h>
#include <dlfcn.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>
#include <OpenIPMI/ipmi_auth.h>

#define NM_ADDR 0x2C
#define POLICIES 16

struct stat_s { unsigned int n, min, max, sum, last; time_t start; };

static struct policy_s {
    int used, enabled, active;             /* active: its limit holds the reading down */
    unsigned char id, type, exception;
    unsigned int limit, correction, trigger, period;
    struct stat_s power, inlet;
} policy[POLICIES];

static sys_data_t *nm_sys;
static int global_enabled = 1, domain_enabled = 1;
static unsigned int budget, reading, inlet;
static struct stat_s power_stat, inlet_stat;
/* max, min of the limit (W, C, 1/10 s) per trigger type: none, inlet, missing reading, reset, boot */
static const unsigned int cap_range[5][2] = { { 500, 50 }, { 60, 20 }, { 6000, 10 }, { 6000, 10 }, { 500, 50 } };

int
ipmi_cmd_permitted(unsigned char priv, unsigned char netfn, unsigned char cmd)
{
    static int (*real)(unsigned char, unsigned char, unsigned char);

    if (netfn == 0x06 && cmd == 0x33)
        return IPMI_PRIV_PERMITTED;
    if (!real)
        real = dlsym(RTLD_NEXT, "ipmi_cmd_permitted");
    return real(priv, netfn, cmd);
}

static void
stat_add(struct stat_s *s, unsigned int v)
{
    if (s->n == 0 || v < s->min)
        s->min = v;
    if (s->n == 0 || v > s->max)
        s->max = v;
    s->n++;
    s->sum += v;
    s->last = v;
}

static void
stat_reset(struct stat_s *s, unsigned int v)
{
    memset(s, 0, sizeof(*s));
    s->start = time(NULL);
    stat_add(s, v);
}

/* The policy is enabled, with its domain and the Node Manager, and its trigger holds. */
static int
triggered(struct policy_s *p)
{
    return p->used && p->enabled && domain_enabled && global_enabled
        && ((p->type & 0x0F) == 0 || ((p->type & 0x0F) == 1 && inlet > p->trigger));
}

/* The power reading and inlet temperature of this second. */
static void
compute(void)
{
    unsigned int demand = 180 + (time(NULL) % 12) * 5;
    int i;

    reading = budget && budget < demand ? budget : demand;
    for (i = 0; i < POLICIES; i++) {
        policy[i].active = triggered(&policy[i]) && policy[i].limit < demand;
        if (policy[i].active && policy[i].limit < reading)
            reading = policy[i].limit;
    }
    inlet = 20 + reading / 50;
}

static void
nm_tick(void *info, unsigned int seconds)
{
    int i;

    compute();
    stat_add(&power_stat, reading);
    stat_add(&inlet_stat, inlet);
    for (i = 0; i < POLICIES; i++) {
        if (policy[i].used) {
            stat_add(&policy[i].power, reading);
            stat_add(&policy[i].inlet, inlet);
        }
    }
}

static ipmi_tick_handler_t nm_tick_handler = { nm_tick, NULL, NULL };

static void
put16(unsigned char *p, unsigned int v)
{
    p[0] = v;
    p[1] = v >> 8;
}

static void
put32(unsigned char *p, unsigned int v)
{
    put16(p, v);
    put16(p + 2, v >> 16);
}

/* Domain 0 or 81h. */
static int
bad_domain(unsigned char did, unsigned char *rdata)
{
    if ((did & 0x0F) == 0)
        return 0;
    rdata[0] = 0x81;
    return 1;
}

/* The policy, or NULL and 80h. */
static struct policy_s *
known(unsigned char id, unsigned char *rdata)
{
    int i;

    for (i = 0; i < POLICIES; i++)
        if (policy[i].used && policy[i].id == id)
            return &policy[i];
    rdata[0] = 0x80;
    return NULL;
}

/* Set Node Manager Policy: domain/enabled, policy, type, exception actions, power limit (2),
   correction time (4), trigger limit (2), statistics reporting period (2). */
static void
set_policy(unsigned char *d, unsigned char *rdata)
{
    struct policy_s *p = known(d[1], rdata);
    unsigned int limit = d[4] | (d[5] << 8);
    int i;

    if (bad_domain(d[0], rdata) || (!p && !(d[2] & 0x10)))
        return;
    rdata[0] = 0;
    if (!(d[2] & 0x10))
        { p->used = 0; return; }                /* remove */
    if ((d[2] & 0x0F) > 4)
        { rdata[0] = 0x82; return; }
    if (limit > cap_range[0][0] || limit < cap_range[0][1])
        { rdata[0] = 0x84; return; }
    for (i = 0; !p && i < POLICIES; i++) {
        if (!policy[i].used) {
            p = &policy[i];
            memset(p, 0, sizeof(*p));
            p->used = 1;
            p->id = d[1];
            stat_reset(&p->power, reading);
            stat_reset(&p->inlet, inlet);
        }
    }
    if (!p)
        { rdata[0] = 0xC4; return; }            /* out of space */
    p->enabled = (d[0] >> 4) & 1;
    p->type = d[2];
    p->exception = d[3];
    p->limit = limit;
    p->correction = d[6] | (d[7] << 8) | (d[8] << 16) | ((unsigned int) d[9] << 24);
    p->trigger = d[10] | (d[11] << 8);
    p->period = d[12] | (d[13] << 8);
}

/* Get Node Manager Statistics reply: current, minimum, maximum, average (2 each), time stamp,
   reporting period (4 each), state: domain, administrative, operational, measuring, activated. */
static void
get_statistics(struct stat_s *s, struct policy_s *p, unsigned char *rdata, unsigned int *rdata_len)
{
    unsigned char state = 0x40;
    int i;

    if (p) {
        state |= (p->enabled && domain_enabled && global_enabled) << 4 | triggered(p) << 5 | p->active << 7;
    } else {
        state |= global_enabled ? 0x30 : 0;
        for (i = 0; i < POLICIES; i++)
            state |= policy[i].used && policy[i].active ? 0x80 : 0;
    }
    put16(rdata + 1, s->last);
    put16(rdata + 3, s->min);
    put16(rdata + 5, s->max);
    put16(rdata + 7, s->sum / s->n);
    put32(rdata + 9, time(NULL));
    put32(rdata + 13, time(NULL) - s->start);
    rdata[17] = state;
    *rdata_len = 18;
}

/* The IANA number is taken off the request and put before the reply by ipmi_sim. */
static void
nm_cmd(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len, void *cb_data)
{
    unsigned char *d = msg->data, c = msg->cmd, op;
    unsigned int need = c == 0xC1 ? 14 : c == 0xC2 || c == 0xC9 ? 2 : c == 0xCC ? 3 : c == 0xCD ? 1 : c == 0xCA ? 0 : 3;
    struct policy_s *p = NULL;

    rdata[0] = 0;
    *rdata_len = 1;
    if (nm_sys->mc_get_ipmb(mc) != NM_ADDR || msg->netfn != 0x2E)
        { rdata[0] = 0xC1; return; }
    if (msg->len < need)
        { rdata[0] = 0xC7; return; }
    switch (c) {
    case 0xC0:                                  /* operation, domain, policy */
        op = d[0] & 0x07;
        if ((op >= 2 && bad_domain(d[1], rdata)) || (op >= 4 && !(p = known(d[2], rdata))))
            return;
        if (op < 2)
            global_enabled = op & 1;
        else if (op < 4)
            domain_enabled = op & 1;
        else if (op < 6)
            p->enabled = op & 1;
        else
            rdata[0] = 0xCC;
        break;
    case 0xC1:
        set_policy(d, rdata);
        break;
    case 0xC2:                                  /* domain, policy */
        if (bad_domain(d[0], rdata) || !(p = known(d[1], rdata)))
            return;
        rdata[1] = p->enabled << 4 | domain_enabled << 5 | global_enabled << 6;
        rdata[2] = p->type;
        rdata[3] = p->exception;
        put16(rdata + 4, p->limit);
        put32(rdata + 6, p->correction);
        put16(rdata + 10, p->trigger);
        put16(rdata + 12, p->period);
        *rdata_len = 14;
        break;
    case 0xC7:                                  /* mode, domain, policy */
        if (bad_domain(d[1], rdata) || (d[0] == 0x01 && !(p = known(d[2], rdata))))
            return;
        if (d[0] > 0x01)
            { rdata[0] = 0xCC; return; }
        compute();
        stat_reset(p ? &p->power : &power_stat, reading);
        stat_reset(p ? &p->inlet : &inlet_stat, inlet);
        break;
    case 0xC8:                                  /* mode, domain, policy */
        if (bad_domain(d[1], rdata) || ((d[0] & 0xF0) == 0x10 && !(p = known(d[2], rdata))))
            return;
        if (d[0] == 0x01 || d[0] == 0x02)
            get_statistics(d[0] == 0x01 ? &power_stat : &inlet_stat, NULL, rdata, rdata_len);
        else if (d[0] == 0x11 || d[0] == 0x12)
            get_statistics(d[0] == 0x11 ? &p->power : &p->inlet, p, rdata, rdata_len);
        else
            rdata[0] = 0xCC;
        break;
    case 0xC9:                                  /* domain, trigger type | 10h */
        if (bad_domain(d[0], rdata))
            return;
        if ((d[1] & 0x0F) > 4)
            { rdata[0] = 0x82; return; }
        rdata[1] = POLICIES;
        put16(rdata + 2, cap_range[d[1] & 0x0F][0]);
        put16(rdata + 4, cap_range[d[1] & 0x0F][1]);
        put32(rdata + 6, 1000);                 /* correction time, ms: min, max */
        put32(rdata + 10, 600000);
        put16(rdata + 14, 1);                   /* statistics reporting period, s: min, max */
        put16(rdata + 16, 3600);
        rdata[18] = 0x80;                       /* domain 0, limited by PSU input power */
        *rdata_len = 19;
        break;
    case 0xCA:
        rdata[1] = 0x03;                        /* Node Manager 2.0 */
        rdata[2] = 0x02;                        /* IPMI interface 2.0 */
        rdata[3] = 0x00;                        /* patch */
        rdata[4] = 0x02;                        /* firmware 2.10 */
        rdata[5] = 0x10;
        *rdata_len = 6;
        break;
    case 0xCC:                                  /* domain, watts */
        if (!bad_domain(d[0], rdata))
            budget = d[1] | (d[2] << 8);
        break;
    case 0xCD:                                  /* domain */
        if (bad_domain(d[0], rdata))
            return;
        put16(rdata + 1, budget);
        *rdata_len = 3;
        break;
    default:
        rdata[0] = 0xC1;
    }
}

int
nm_init(sys_data_t *sys, const char *options)
{
    unsigned char p1[14] = { 0x10, 1, 0x10, 0x01, 0x2C, 0x01, 0x70, 0x17, 0, 0, 0, 0, 10, 0 };
    unsigned char p2[14] = { 0x10, 2, 0x11, 0x00, 0x96, 0x00, 0x10, 0x27, 0, 0, 35, 0, 30, 0 };
    unsigned char r[4];

    nm_sys = sys;
    compute();
    stat_reset(&power_stat, reading);
    stat_reset(&inlet_stat, inlet);
    set_policy(p1, r);
    set_policy(p2, r);
    sys->register_tick_handler(&nm_tick_handler);
    return ipmi_emu_register_iana_handler(0x000157, nm_cmd, NULL);
}
