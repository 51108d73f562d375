/*
 * Stand-in for a blade chassis' management module (CMM), the instance named "cmm" (127.0.0.3): the
 * CMM OEM requests as IPMICMMOEMCommand defines them (NetFn 32h), answered from a chassis held in
 * memory, and the bridging of requests to the blades' BMCs over IPMB. Part of oem.so; cmm_init is
 * called from oem.c and does nothing on the other instances, where these requests stay unknown.
 *
 * The chassis: 10 blade slots, blades in slots 1 (board model 29), 3 (31), 4 (36) and 7 (40, whose
 * BMC has not reported its hardware yet); 4 power supply slots, supplies in 1 and 2 (208 V AC) and
 * 3 (AC input lost). A blade draws its board's idle power plus its load's share of the rest up to
 * the board's maximum; the supplies with AC input share the blades' draw and the chassis' own
 * (fans, switches, 150 W) at 92 % efficiency. The blades' MACs: management 0C:C4:7A:30:<slot>:00,
 * host MAC n 0C:C4:7A:31:<slot>:0n. The management event log holds four entries, stamped minutes
 * to hours before the start.
 *
 * Bridging: Send Message (App 34h) on channel 1 to 10 carries an IPMB request to the BMC of the
 * blade in that slot, which answers Get LAN Configuration Parameters 5 (its MAC) and nothing else
 * (C1h); the reply waits for Get Message (App 33h). While the CMM's normal function is enabled
 * (as it starts) it polls the blades itself and refuses bridged requests with "node busy" (C0h).
 * Other channels go to ipmi_sim's own handlers.
 */
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>
#include <OpenIPMI/lanserv.h>

#define CMM_NETFN 0x32
#define SLOTS 10
#define PS_SLOTS 4

/* Per blade slot: board model (0 empty), idle and maximum power in W, load in %, hardware
   reported. */
static const struct { unsigned char model; int idle, max, load, ready; } blade[SLOTS + 1] = {
    [1] = { 29, 120, 400, 45, 1 }, [3] = { 31, 180, 700, 40, 1 },
    [4] = { 36, 250, 1600, 30, 1 }, [7] = { 40, 100, 300, 50, 0 },
};
static const struct { int present, volts; } ps[PS_SLOTS + 1] = {
    [1] = { 1, 208 }, [2] = { 1, 208 }, [3] = { 1, 0 },
};
static int normal_function = 1;
static unsigned char mel[512];
static unsigned int mel_size, mel_count;
static unsigned char queued[64];     /* a bridged reply waiting for Get Message: channel, message */
static unsigned int queued_len;

static void
reply(unsigned char *rdata, unsigned int *rdata_len, unsigned char cc)
{
    rdata[0] = cc;
    *rdata_len = 1;
}

/* The slot in data[0] if it is one, else 0 (after answering C9h). */
static int
slot(msg_t *msg, int slots, unsigned char *rdata, unsigned int *rdata_len)
{
    if (msg->len >= 1 && msg->data[0] >= 1 && msg->data[0] <= slots)
        return msg->data[0];
    reply(rdata, rdata_len, msg->len < 1 ? 0xC7 : 0xC9);
    return 0;
}

static int
blade_power(int s)
{
    return blade[s].model ? blade[s].idle + (blade[s].max - blade[s].idle) * blade[s].load / 100 : 0;
}

static void
cmm_status(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len, void *cb_data)
{
    rdata[0] = 0;
    rdata[1] = 1;           /* master */
    rdata[2] = SLOTS;
    rdata[3] = PS_SLOTS;
    rdata[4] = 0x01;        /* bridges to the blades over IPMB */
    *rdata_len = 5;
}

static void
get_blade(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len, void *cb_data)
{
    int s = slot(msg, SLOTS, rdata, rdata_len);

    if (!s)
        return;
    rdata[0] = 0;
    rdata[1] = blade[s].model != 0;
    rdata[2] = blade[s].model;
    *rdata_len = 3;
}

static void
get_blade_power(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len,
                void *cb_data)
{
    int s = slot(msg, SLOTS, rdata, rdata_len);

    if (!s)
        return;
    if (!blade[s].model)
        { reply(rdata, rdata_len, 0xCB); return; }
    rdata[0] = 0;
    rdata[1] = blade_power(s) & 0xFF;
    rdata[2] = blade_power(s) >> 8;
    *rdata_len = 3;
}

static void
get_ps(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len, void *cb_data)
{
    int s = slot(msg, PS_SLOTS, rdata, rdata_len), i, watts = 150, fed = 0, current = 0;

    if (!s)
        return;
    for (i = 1; i <= SLOTS; i++)
        watts += blade_power(i);
    for (i = 1; i <= PS_SLOTS; i++)
        fed += ps[i].present && ps[i].volts;
    if (ps[s].present && ps[s].volts)   /* in 1/100 A, rounded */
        current = (watts * 10000 / 92 / fed * 100 / ps[s].volts + 50) / 100;
    rdata[0] = 0;
    rdata[1] = ps[s].present;
    rdata[2] = ps[s].volts & 0xFF;
    rdata[3] = ps[s].volts >> 8;
    rdata[4] = current & 0xFF;
    rdata[5] = current >> 8;
    *rdata_len = 6;
}

static void
get_blade_hw(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len,
             void *cb_data)
{
    int s = slot(msg, SLOTS, rdata, rdata_len), n;
    unsigned char *m;

    if (!s)
        return;
    memset(rdata, 0, 26);
    rdata[1] = blade[s].model && blade[s].ready;
    for (n = 0; n < 4 && rdata[1]; n++) {
        m = rdata + 2 + 6 * n;
        m[0] = 0x0C; m[1] = 0xC4; m[2] = 0x7A; m[3] = 0x31; m[4] = s; m[5] = n + 1;
    }
    *rdata_len = 26;
}

static void
set_normal_function(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len,
                    void *cb_data)
{
    if (msg->len < 1)
        { reply(rdata, rdata_len, 0xC7); return; }
    normal_function = msg->data[0] != 0;
    reply(rdata, rdata_len, 0);
}

static void
get_mel_info(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len,
             void *cb_data)
{
    rdata[0] = 0;
    rdata[1] = mel_count & 0xFF;
    rdata[2] = mel_count >> 8;
    rdata[3] = mel_size & 0xFF;
    rdata[4] = mel_size >> 8;
    *rdata_len = 5;
}

static void
read_mel(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len, void *cb_data)
{
    unsigned int off, n;

    if (msg->len < 3)
        { reply(rdata, rdata_len, 0xC7); return; }
    off = msg->data[0] | (msg->data[1] << 8);
    n = msg->data[2];
    if (off > mel_size || n > 32)
        { reply(rdata, rdata_len, 0xC9); return; }
    if (n > mel_size - off)
        n = mel_size - off;
    rdata[0] = 0;
    rdata[1] = n;
    memcpy(rdata + 2, mel + off, n);
    *rdata_len = 2 + n;
}

static void
add_mel(time_t t, const char *event, const char *interface, const char *user, const char *source,
        const char *desc)
{
    const char *text[5] = { event, interface, user, source, desc };
    int i;

    for (i = 0; i < 4; i++)
        mel[mel_size++] = (unsigned long) t >> (8 * i);
    for (i = 0; i < 5; i++) {
        strcpy((char *) mel + mel_size, text[i]);
        mel_size += strlen(text[i]) + 1;
    }
    mel_count++;
}

/* Send Message on a blade's channel: an IPMB request (rsSA, netFn/rsLUN, check, rqSA,
   rqSeq/rqLUN, cmd, data, check) to the blade's BMC; its reply waits for Get Message, which
   gives the channel and the IPMB reply after its rqSA (netFn/rqLUN, check, rsSA, rqSeq/rsLUN,
   cmd, CC, data, check). ipmi_sim takes Send Message before
   any command handler and bridges channel 0 only, so this runs as the LAN channel's OEM message
   hook, which sees each request first; it answers what it takes through return_rsp. */
static int
bridge(channel_t *chan, msg_t *msg)
{
    unsigned char rdata[64], ch = msg->len >= 1 ? msg->data[0] & 0x0F : 0, *req = msg->data + 1;
    unsigned char *r = queued + 1, sum;
    unsigned int n, i;
    rsp_msg_t rsp = { msg->netfn | 1, msg->cmd, 1, rdata };

    if (msg->netfn == 0x06 && msg->cmd == 0x33 && queued_len) {
        rdata[0] = 0;
        memcpy(rdata + 1, queued, queued_len);
        rsp.data_len = queued_len + 1;
        queued_len = 0;
        chan->return_rsp(chan, msg, &rsp);
        return 1;
    }
    if (msg->netfn != 0x06 || msg->cmd != 0x34 || ch < 1 || ch > SLOTS)
        return 0;
    if (msg->len < 8)
        rdata[0] = 0xC7;
    else if (normal_function)
        rdata[0] = 0xC0;
    else if (!blade[ch].model || !blade[ch].ready)
        rdata[0] = 0x83;                        /* no BMC acknowledges */
    else {
        rdata[0] = 0;
        queued[0] = ch;
        r[0] = (req[1] & 0xFC) + 0x04 + (req[4] & 0x03);
        r[1] = -(req[3] + r[0]);
        r[2] = req[0];
        r[3] = (req[4] & 0xFC) + (req[1] & 0x03);
        r[4] = req[5];
        r[5] = 0xC1;
        n = 6;
        if (req[1] >> 2 == 0x0C && req[5] == 0x02 && msg->len >= 10 && req[7] == 5) {
            r[5] = 0;
            r[6] = 0x11;
            r[7] = 0x0C; r[8] = 0xC4; r[9] = 0x7A; r[10] = 0x30; r[11] = ch; r[12] = 0x00;
            n = 13;
        }
        for (sum = 0, i = 2; i < n; i++)
            sum += r[i];
        r[n] = -sum;
        queued_len = n + 2;
    }
    chan->return_rsp(chan, msg, &rsp);
    return 1;
}

int
cmm_init(sys_data_t *sys, const char *options)
{
    const char *p = options ? strstr(options, "name=cmm") : NULL;
    time_t now = time(NULL);
    int rv = 0;

    if (!p || (p[8] != 0 && p[8] != ' '))
        return 0;
    add_mel(now - 7200, "Login", "Web", "ADMIN", "CMM", "User logged in");
    add_mel(now - 3600, "Power On", "IPMI", "ADMIN", "Blade 1", "Blade powered on");
    add_mel(now - 1800, "AC Lost", "System", "N/A", "PS 3", "Power supply AC input lost");
    add_mel(now - 600, "Fan Mode", "Web", "ADMIN", "CMM", "Fan mode set to optimal");
    rv |= ipmi_emu_register_cmd_handler(CMM_NETFN, 0x01, cmm_status, NULL);
    rv |= ipmi_emu_register_cmd_handler(CMM_NETFN, 0x02, get_blade, NULL);
    rv |= ipmi_emu_register_cmd_handler(CMM_NETFN, 0x03, get_blade_power, NULL);
    rv |= ipmi_emu_register_cmd_handler(CMM_NETFN, 0x04, get_ps, NULL);
    rv |= ipmi_emu_register_cmd_handler(CMM_NETFN, 0x05, get_blade_hw, NULL);
    rv |= ipmi_emu_register_cmd_handler(CMM_NETFN, 0x06, set_normal_function, NULL);
    rv |= ipmi_emu_register_cmd_handler(CMM_NETFN, 0x07, get_mel_info, NULL);
    rv |= ipmi_emu_register_cmd_handler(CMM_NETFN, 0x08, read_mel, NULL);
    if (sys->chan_set && sys->chan_set[1])
        sys->chan_set[1]->oem.oem_handle_msg = bridge;
    return rv;
}
