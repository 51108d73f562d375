/*
 * Stand-in for the managed server's BMC: what ipmi_sim lacks or gets wrong, as a module built to
 * oem.so by start.sh and loaded with `loadlib` in lan.conf (options: "mac=0C:C4:7A:12:34:56
 * name=bmc1", the instance's MAC and name). The other C files beside it are built into the same
 * module: each one's <file>_init(sys, options) is called from ipmi_sim_module_init below.
 *
 * OEM commands (NetFn 30h, netFnLun byte C0h), as IPMIOEMCommand and its callers send them:
 *   04h graceful power control, data[0]: 1 shutdown, 2 reboot, 3 power cycle; CC 0, and the
 *       chassis power changes as by Chassis Control soft-off / hard reset / power cycle
 *   0Dh UID LED on, 0Eh UID LED off (state kept in memory)
 *   21h get product ID: 2 bytes 84h 80h (IPMIOEMCommand.idToBoard: "X7DBR-8+")
 *   1Fh get system MAC address: 6 bytes
 * Standard commands whose ipmi_sim 2.0.33 handlers are wrapped or replaced:
 *   Chassis Control (00h/02h): hard reset and soft shutdown, which ipmi_sim refuses while no
 *       virtual machine is connected, restart resp. power off the system process.
 *   Add SDR (0Ah/24h), Partial Add SDR (0Ah/25h): ipmi_sim checks the wrong length byte; here
 *       the record's own length byte counts and trailing padding (a 64-byte buffer) is ignored.
 *   Delete SDR (0Ah/26h): ipmi_sim reads the record ID from its reply buffer; passed in here.
 *   Clear SDR (0Ah/27h): ipmi_sim erases on "get status" and leaves a dangling list; replaced.
 *   Get SDR Repository Info (0Ah/20h): reports Delete SDR as supported.
 *   Activate Payload (06h/48h): ipmi_sim keeps the SOL packet number last received in the
 *       previous session, so a new session's first packet with that number passed for a resend
 *       (acked, its characters dropped); it is cleared on activation, as a fresh session starts.
 * Standard commands ipmi_sim lacks: Set / Get User Payload Access (App 4Ch / 4Dh), kept in memory
 * per user (SOL enabled for every user at start).
 *   Set/Get LAN Configuration Parameters (0Ch/01h, 02h): SNMP community and destinations (below).
 *   Get ACPI Power State (06h/07h): missing in ipmi_sim; from the chassis power state.
 *   Get Self Test Results (06h/04h): missing in ipmi_sim; 55h 00h (no error).
 * Firmware upgrade (NetFn 3Ch, netFnLun byte F0h), as IPMIRaritanOEMCommand sends them, state in
 * memory (multi-byte numbers LSB first):
 *   20h get version: major, minor, sub-minor, build (4 bytes each), hardware ID, tag NUL OEM NUL
 *       (ipmi_sim gives a handler 36 bytes for its reply: the tag is cut to 12 characters)
 *   21h start upgrade, data size(4): reservation ID(2), chunk size(4) = 900
 *   22h upload, reservation ID(2), offset(4), chunk; 23h flash, reservation ID(2), flag:
 *       80h upload incomplete, 82h no "peppercon" at bytes 111-119
 *   24h cancel, 25h finalize, reservation ID(2): finalize takes the flashed image's version
 *       (ASCII digits at 31-36, build MSB first at 45-46, tag from 47), 80h if none was flashed
 *   ipmi_sim reads datagrams into 256 bytes, which cuts the 906-byte upload messages (RMCP+ has
 *   a 2-byte length): start.sh preloads this module, whose recvfrom hands a longer datagram
 *   to lanserv itself (ipmi_sim 2.0.33: the caller's address is 128 bytes, its length, socket).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <dlfcn.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>
#include <OpenIPMI/ipmi_auth.h>
#include <OpenIPMI/lanserv.h>
#include <stddef.h>
#include <sys/socket.h>

#define OEM_NETFN 0x30

static unsigned char mac[6] = { 0x0C, 0xC4, 0x7A, 0x12, 0x34, 0x56 };
static unsigned char product_id[2] = { 0x84, 0x80 };
int uid_led;                   /* 0 off, 1 on; console.c reports it too */
static int last_graceful;      /* last data[0] of 04h, 0 = none */
static unsigned char payload_access[64][4];   /* per user: standard, reserved, OEM, reserved */

/* ipmi_sim's own handlers and helpers, found in the executable at load time. */
static cmd_handler_f chassis_control_orig, sdr_info_orig, get_sdr_orig, delete_sdr_orig;
static int (*add_main_sdr)(lmc_data_t *mc, unsigned char *data, unsigned int len);

static void (*md5_cleanup)(ipmi_authdata_t handle);

static void
none_cleanup(ipmi_authdata_t handle)
{
    if (handle)
        md5_cleanup(handle);
}

static void
reply(unsigned char *rdata, unsigned int *rdata_len, unsigned char cc)
{
    rdata[0] = cc;
    *rdata_len = 1;
}

/* Runs an ipmi_sim handler with other request data, keeping the rest of msg. */
static void
call(cmd_handler_f h, lmc_data_t *mc, msg_t *msg, unsigned char *data, unsigned int len,
     unsigned char *rdata, unsigned int *rdata_len)
{
    msg_t m = *msg;

    m.data = data;
    m.len = len;
    h(mc, &m, rdata, rdata_len, NULL);
}

static void
chassis_control(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                unsigned int *rdata_len, void *cb_data)
{
    unsigned char ctl;

    if (msg->len >= 1 && ((msg->data[0] & 0x0f) == 0x03 || (msg->data[0] & 0x0f) == 0x05)) {
        ctl = (msg->data[0] & 0x0f) == 0x03 ? 0x02 : 0x00;
        call(chassis_control_orig, mc, msg, &ctl, 1, rdata, rdata_len);
    } else {
        chassis_control_orig(mc, msg, rdata, rdata_len, cb_data);
    }
}

static void
graceful_power(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
               unsigned int *rdata_len, void *cb_data)
{
    unsigned char ctl;

    if (msg->len < 1)
        { reply(rdata, rdata_len, 0xC7); return; }
    switch (msg->data[0]) {
    case 1: ctl = 0x05; break;   /* graceful shutdown: soft-off */
    case 2: ctl = 0x03; break;   /* graceful reboot: reset */
    case 3: ctl = 0x02; break;   /* graceful power cycle */
    default: { reply(rdata, rdata_len, 0xCC); return; }
    }
    last_graceful = msg->data[0];
    reply(rdata, rdata_len, 0);
    if (chassis_control_orig) {
        call(chassis_control, mc, msg, &ctl, 1, rdata, rdata_len);
        /* A request the power state makes moot (e.g. reboot while off) is still accepted. */
        if (*rdata_len < 1 || rdata[0] == 0xD5)
            reply(rdata, rdata_len, 0);
    }
}

static void
uid_on(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
       unsigned int *rdata_len, void *cb_data)
{
    uid_led = 1;
    reply(rdata, rdata_len, 0);
}

static void
uid_off(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
        unsigned int *rdata_len, void *cb_data)
{
    uid_led = 0;
    reply(rdata, rdata_len, 0);
}

static void
get_product_id(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
               unsigned int *rdata_len, void *cb_data)
{
    rdata[0] = 0;
    memcpy(rdata + 1, product_id, 2);
    *rdata_len = 3;
}

static void
get_system_mac(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
               unsigned int *rdata_len, void *cb_data)
{
    rdata[0] = 0;
    memcpy(rdata + 1, mac, 6);
    *rdata_len = 7;
}

static void
sdr_info(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
         unsigned int *rdata_len, void *cb_data)
{
    sdr_info_orig(mc, msg, rdata, rdata_len, cb_data);
    if (*rdata_len >= 15 && rdata[0] == 0)
        rdata[14] |= 0x08;
}

static void
delete_sdr(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
           unsigned int *rdata_len, void *cb_data)
{
    if (msg->len >= 4) {
        rdata[2] = msg->data[2];
        rdata[3] = msg->data[3];
    }
    delete_sdr_orig(mc, msg, rdata, rdata_len, cb_data);
}

static void
clear_sdr(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
          unsigned int *rdata_len, void *cb_data)
{
    unsigned char req[4], r[256];
    unsigned int rl, n;

    if (msg->len < 6)
        { reply(rdata, rdata_len, 0xC7); return; }
    if (memcmp(msg->data + 2, "CLR", 3) != 0 || (msg->data[5] != 0x00 && msg->data[5] != 0xAA))
        { reply(rdata, rdata_len, 0xCC); return; }
    if (msg->data[5] == 0xAA) {
        /* Delete the first record until none is left (ipmi_sim checks the reservation). */
        req[0] = msg->data[0];
        req[1] = msg->data[1];
        req[2] = req[3] = 0;
        for (n = 0; n < 0x10000; n++) {
            rl = sizeof(r);
            r[0] = 0xFF;
            r[2] = r[3] = 0;
            call(delete_sdr_orig, mc, msg, req, 4, r, &rl);
            if (r[0] == 0xC5)
                { reply(rdata, rdata_len, 0xC5); return; }
            if (r[0] != 0)
                break;
        }
    }
    rdata[0] = 0;
    rdata[1] = 0x01;             /* erasure completed */
    *rdata_len = 2;
}

/* New records go last: walk the repository with ipmi_sim's Get SDR for the last record ID. */
static unsigned int
last_sdr_id(lmc_data_t *mc, msg_t *msg)
{
    unsigned char req[6] = { 0, 0, 0, 0, 0, 5 }, r[256];
    unsigned int rl, id = 0, n;

    for (n = 0; n < 0x10000; n++) {
        rl = sizeof(r);
        call(get_sdr_orig, mc, msg, req, 6, r, &rl);
        if (rl < 5 || r[0] != 0)
            break;
        id = r[3] | (r[4] << 8);
        if (r[1] == 0xFF && r[2] == 0xFF)
            break;
        req[2] = r[1];
        req[3] = r[2];
    }
    return id;
}

/* Adds a whole record (its length byte counts) and answers CC 0 + the new record ID. */
static void
add_record(lmc_data_t *mc, msg_t *msg, unsigned char *rec, unsigned int len,
           unsigned char *rdata, unsigned int *rdata_len)
{
    unsigned int id;

    if (len < 5 || len < (unsigned int) rec[4] + 5)
        { reply(rdata, rdata_len, 0x80); return; }
    if (add_main_sdr(mc, rec, rec[4] + 5) != 0)
        { reply(rdata, rdata_len, 0xFF); return; }
    id = last_sdr_id(mc, msg);
    rdata[0] = 0;
    rdata[1] = id & 0xFF;
    rdata[2] = id >> 8;
    *rdata_len = 3;
}

static void
add_sdr(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
        unsigned int *rdata_len, void *cb_data)
{
    add_record(mc, msg, msg->data, msg->len, rdata, rdata_len);
}

/* Partial Add SDR (0Ah/25h): reservation, record ID, offset, last flag, data. One record at a
   time; the pieces must come in order. Pieces before the last answer record ID FFFEh. */
static unsigned char part[256];
static unsigned int part_len;

static void
partial_add_sdr(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                unsigned int *rdata_len, void *cb_data)
{
    unsigned int off, n;

    if (msg->len < 6)
        { reply(rdata, rdata_len, 0xC7); return; }
    off = msg->data[4];
    n = msg->len - 6;
    if (off != (off == 0 ? 0 : part_len) || off + n > sizeof(part))
        { reply(rdata, rdata_len, 0xCC); return; }
    memcpy(part + off, msg->data + 6, n);
    part_len = off + n;
    if (msg->data[5] & 0x01) {
        n = part_len;
        part_len = 0;
        add_record(mc, msg, part, n, rdata, rdata_len);
        return;
    }
    rdata[0] = 0;
    rdata[1] = 0xFE;
    rdata[2] = 0xFF;
    *rdata_len = 3;
}

/*
 * LAN configuration parameters (Transport 0Ch, Set 01h / Get 02h) that ipmi_sim keeps no state
 * for (it answers 16 with a fixed "public" and ignores sets, reports 0 destinations in 17 and
 * refuses 18/19): 16 community string (18 bytes), 17 number of destinations (3), 19 destination
 * addresses for set selectors 0..3 (format, gateway selector, IP, MAC). Other parameters go to
 * ipmi_sim's own handlers.
 */
static cmd_handler_f lan_set_orig, lan_get_orig, chassis_status_orig;
static unsigned char community[18] = "public";
static unsigned char dest[4][13];

static void
lan_set(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
        unsigned int *rdata_len, void *cb_data)
{
    unsigned char p = msg->len > 1 ? msg->data[1] : 0;

    if (p != 16 && p != 19)
        { lan_set_orig(mc, msg, rdata, rdata_len, cb_data); return; }
    reply(rdata, rdata_len, 0);
    if (p == 16 && msg->len >= 20)
        memcpy(community, msg->data + 2, 18);
    else if (p == 19 && msg->len >= 15 && msg->data[2] < 4)
        memcpy(dest[msg->data[2]], msg->data + 2, 13);
    else
        rdata[0] = 0xC9;
}

static void
lan_get(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
        unsigned int *rdata_len, void *cb_data)
{
    unsigned char p = msg->len >= 4 ? msg->data[1] : 0, sel = msg->len >= 4 ? msg->data[2] : 0;

    if (p != 16 && p != 17 && p != 19)
        { lan_get_orig(mc, msg, rdata, rdata_len, cb_data); return; }
    if (p == 19 && sel > 3)
        { reply(rdata, rdata_len, 0xC9); return; }
    rdata[0] = 0;
    rdata[1] = 0x11;
    if (p == 16) {
        memcpy(rdata + 2, community, 18);
        *rdata_len = 20;
    } else if (p == 17) {
        rdata[2] = 3;
        *rdata_len = 3;
    } else {
        memcpy(rdata + 2, dest[sel], 13);
        rdata[2] = sel;
        *rdata_len = 15;
    }
}

/* Get ACPI Power State (App 06h/07h), which ipmi_sim lacks: S0/G0 while the chassis power is on,
 * S5/G2 (soft off) while it is off; device state D0. */
static void
get_acpi(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
         unsigned int *rdata_len, void *cb_data)
{
    unsigned char r[32];
    unsigned int rl = sizeof(r);

    call(chassis_status_orig, mc, msg, NULL, 0, r, &rl);
    rdata[0] = 0;
    rdata[1] = (rl > 1 && r[0] == 0 && (r[1] & 0x01)) ? 0x00 : 0x05;
    rdata[2] = 0x00;
    *rdata_len = 3;
}

static void
self_test(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
          unsigned int *rdata_len, void *cb_data)
{
    rdata[0] = 0;
    rdata[1] = 0x55;
    rdata[2] = 0x00;
    *rdata_len = 3;
}

static void
set_user_payload_access(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                        unsigned int *rdata_len, void *cb_data)
{
    unsigned char *a;
    int i;

    if (msg->len < 6)
        { reply(rdata, rdata_len, 0xC7); return; }
    if ((msg->data[1] & 0x3F) == 0 || (msg->data[1] >> 6) > 1)
        { reply(rdata, rdata_len, 0xCC); return; }
    a = payload_access[msg->data[1] & 0x3F];
    for (i = 0; i < 4; i++) {
        if (msg->data[1] >> 6)
            a[i] &= ~msg->data[2 + i];
        else
            a[i] |= msg->data[2 + i];
    }
    reply(rdata, rdata_len, 0);
}

/* ipmi_sim 2.0.33 layout: the SOL data at +78h of the MC's SOL, the last received packet number
 * at +41D8h of that. */
static cmd_handler_f activate_payload_orig;
static char *(*get_sol)(lmc_data_t *mc);

static void
activate_payload(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                 unsigned int *rdata_len, void *cb_data)
{
    activate_payload_orig(mc, msg, rdata, rdata_len, cb_data);
    if (rdata[0] == 0)
        *(int *)(*(char **)(get_sol(mc) + 0x78) + 0x41D8) = 0;
}

static void
get_user_payload_access(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                        unsigned int *rdata_len, void *cb_data)
{
    if (msg->len < 2)
        { reply(rdata, rdata_len, 0xC7); return; }
    if ((msg->data[1] & 0x3F) == 0)
        { reply(rdata, rdata_len, 0xCC); return; }
    rdata[0] = 0;
    memcpy(rdata + 1, payload_access[msg->data[1] & 0x3F], 4);
    *rdata_len = 5;
}

/* Firmware upgrade (NetFn 3Ch). */
#define FW_NETFN 0x3C
static unsigned int fw_ver[4] = { 1, 0, 0, 1 }, fw_size, fw_got, fw_res;
static char fw_tag[13] = "stand-in";
static unsigned char *fw, fw_flashed;

static int
fw_reserved(msg_t *msg, unsigned char *rdata, unsigned int *rdata_len, unsigned int len)
{
    if (msg->len < len)
        reply(rdata, rdata_len, 0xC7);
    else if (!fw || (msg->data[0] | (msg->data[1] << 8)) != fw_res)
        reply(rdata, rdata_len, 0xC5);
    else
        return 1;
    return 0;
}

static void
fw_get_version(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
               unsigned int *rdata_len, void *cb_data)
{
    int i;

    rdata[0] = 0;
    for (i = 0; i < 16; i++)
        rdata[1 + i] = fw_ver[i / 4] >> (8 * (i % 4));
    rdata[17] = 0x01;
    *rdata_len = 18 + sprintf((char *) rdata + 18, "%s%cOEM", fw_tag, 0) + 1;
}

static lanserv_data_t *fw_lan;

ssize_t
recvfrom(int fd, void *buf, size_t len, int flags, struct sockaddr *from, socklen_t *fromlen)
{
    static ssize_t (*real)(int, void *, size_t, int, struct sockaddr *, socklen_t *);
    static unsigned char big[2048];
    ssize_t n;

    if (!real)
        real = dlsym(RTLD_NEXT, "recvfrom");
    if (len != 256 || !fw_lan || (char *) fromlen != (char *) from + 128)
        return real(fd, buf, len, flags, from, fromlen);
    n = real(fd, big, sizeof(big), flags, from, fromlen);
    if (n <= 256) {
        memcpy(buf, big, n > 0 ? n : 0);
        return n;
    }
    *(int *) (fromlen + 1) = fd;
    ipmi_handle_lan_msg(fw_lan, big, n, from, 136);
    return 0;
}

static void
fw_start(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
         unsigned int *rdata_len, void *cb_data)
{
    if (msg->orig_channel && msg->orig_channel->medium_type == 4)   /* 802.3 LAN */
        fw_lan = (lanserv_data_t *) ((char *) msg->orig_channel - offsetof(lanserv_data_t, channel));
    if (fw_lan)   /* the session outlives the caller's 60 s wait for flashing */
        fw_lan->default_session_timeout = 120;
    if (msg->len < 4)
        { reply(rdata, rdata_len, 0xC7); return; }
    free(fw);
    fw_size = msg->data[0] | (msg->data[1] << 8) | (msg->data[2] << 16) | (msg->data[3] << 24);
    fw = fw_size < 0x4000000 ? calloc(1, fw_size + 1) : NULL;
    if (!fw)
        { reply(rdata, rdata_len, 0xC4); return; }
    fw_got = fw_flashed = 0;
    fw_res = (fw_res + 1) & 0xFFFF;
    rdata[0] = 0;
    rdata[1] = fw_res;
    rdata[2] = fw_res >> 8;
    rdata[3] = 900 & 0xFF;
    rdata[4] = 900 >> 8;
    rdata[5] = rdata[6] = 0;
    *rdata_len = 7;
}

static void
fw_upload(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
          unsigned int *rdata_len, void *cb_data)
{
    unsigned int off;

    if (!fw_reserved(msg, rdata, rdata_len, 6))
        return;
    off = msg->data[2] | (msg->data[3] << 8) | (msg->data[4] << 16) | (msg->data[5] << 24);
    if (off > fw_size || msg->len - 6 > fw_size - off)
        { reply(rdata, rdata_len, 0xC9); return; }
    memcpy(fw + off, msg->data + 6, msg->len - 6);
    fw_got += msg->len - 6;
    reply(rdata, rdata_len, 0);
}

static void
fw_flash(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
         unsigned int *rdata_len, void *cb_data)
{
    if (!fw_reserved(msg, rdata, rdata_len, 3))
        return;
    if (fw_got < fw_size || fw_size < 1000)
        reply(rdata, rdata_len, 0x80);
    else if (memcmp(fw + 111, "peppercon", 9) != 0)
        reply(rdata, rdata_len, 0x82);
    else
        { fw_flashed = 1; reply(rdata, rdata_len, 0); }
}

static void
fw_cancel(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
          unsigned int *rdata_len, void *cb_data)
{
    if (!fw_reserved(msg, rdata, rdata_len, 2))
        return;
    free(fw);
    fw = NULL;
    reply(rdata, rdata_len, 0);
}

static void
fw_finalize(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
            unsigned int *rdata_len, void *cb_data)
{
    int i;

    if (!fw_reserved(msg, rdata, rdata_len, 2))
        return;
    if (!fw_flashed)
        { reply(rdata, rdata_len, 0x80); return; }
    for (i = 0; i < 3; i++)
        fw_ver[i] = (fw[31 + 2 * i] - '0') * 10 + fw[32 + 2 * i] - '0';
    fw_ver[3] = (fw[45] << 8) | fw[46];
    memcpy(fw_tag, fw + 47, 12);   /* the first 12 characters, trailing blanks cut */
    for (i = 12; i > 0 && (fw_tag[i] == ' ' || fw_tag[i] == 0); i--)
        fw_tag[i] = 0;
    fw_cancel(mc, msg, rdata, rdata_len, cb_data);
}

int
ipmi_sim_module_print_version(sys_data_t *sys, char *options)
{
    printf("BMC stand-in OEM module 1.0 (graceful power, UID LED, product ID, system MAC)\n");
    return 0;
}

int pmbus_init(sys_data_t *sys, const char *options);
int cmm_init(sys_data_t *sys, const char *options);
int bios_init(sys_data_t *sys, const char *options);
int microblade_init(sys_data_t *sys, const char *options);
int web_init(sys_data_t *sys, const char *options);
int license_init(sys_data_t *sys, const char *options);
int vmedia_init(sys_data_t *sys, const char *options);
int nm_init(sys_data_t *sys, const char *options);
int console_init(sys_data_t *sys, const char *options);

int
ipmi_sim_module_init(sys_data_t *sys, const char *options)
{
    const char *p = options ? strstr(options, "mac=") : NULL;
    ipmi_auth_t *auths = dlsym(RTLD_DEFAULT, "ipmi_auths");
    cmd_handler_f *chassis = dlsym(RTLD_DEFAULT, "chassis_netfn_handlers");
    cmd_handler_f *storage = dlsym(RTLD_DEFAULT, "storage_netfn_handlers");
    cmd_handler_f *transport = dlsym(RTLD_DEFAULT, "transport_netfn_handlers");
    cmd_handler_f *app = dlsym(RTLD_DEFAULT, "app_netfn_handlers");
    unsigned int m[6];
    int i, rv = 0;

    for (i = 0; i < 64; i++)
        payload_access[i][0] = 0x02;   /* SOL (payload type 1) */
    if (p && sscanf(p + 4, "%x:%x:%x:%x:%x:%x", &m[0], &m[1], &m[2], &m[3], &m[4], &m[5]) == 6)
        for (i = 0; i < 6; i++)
            mac[i] = m[i];

    if (auths && auths[IPMI_AUTHTYPE_MD5].authcode_init && auths[IPMI_AUTHTYPE_MD5].authcode_cleanup) {
        md5_cleanup = auths[IPMI_AUTHTYPE_MD5].authcode_cleanup;
        auths[IPMI_AUTHTYPE_NONE].authcode_init = auths[IPMI_AUTHTYPE_MD5].authcode_init;
        auths[IPMI_AUTHTYPE_NONE].authcode_cleanup = none_cleanup;
    }
    if (chassis && chassis[0x02]) {
        chassis_control_orig = chassis[0x02];
        rv |= ipmi_emu_register_cmd_handler(0x00, 0x02, chassis_control, NULL);
    }
    add_main_sdr = dlsym(RTLD_DEFAULT, "ipmi_mc_add_main_sdr");
    if (storage && storage[0x20] && storage[0x23] && storage[0x26] && add_main_sdr) {
        sdr_info_orig = storage[0x20];
        get_sdr_orig = storage[0x23];
        delete_sdr_orig = storage[0x26];
        rv |= ipmi_emu_register_cmd_handler(0x0A, 0x20, sdr_info, NULL);
        rv |= ipmi_emu_register_cmd_handler(0x0A, 0x24, add_sdr, NULL);
        rv |= ipmi_emu_register_cmd_handler(0x0A, 0x25, partial_add_sdr, NULL);
        rv |= ipmi_emu_register_cmd_handler(0x0A, 0x26, delete_sdr, NULL);
        rv |= ipmi_emu_register_cmd_handler(0x0A, 0x27, clear_sdr, NULL);
    }
    if (transport && transport[0x01] && transport[0x02]) {
        lan_set_orig = transport[0x01];
        lan_get_orig = transport[0x02];
        rv |= ipmi_emu_register_cmd_handler(0x0C, 0x01, lan_set, NULL);
        rv |= ipmi_emu_register_cmd_handler(0x0C, 0x02, lan_get, NULL);
    }
    if (chassis && chassis[0x01]) {
        chassis_status_orig = chassis[0x01];
        rv |= ipmi_emu_register_cmd_handler(0x06, 0x07, get_acpi, NULL);
    }
    get_sol = dlsym(RTLD_DEFAULT, "is_mc_get_sol");
    if (app && app[0x48] && get_sol) {
        activate_payload_orig = app[0x48];
        rv |= ipmi_emu_register_cmd_handler(0x06, 0x48, activate_payload, NULL);
    }
    rv |= ipmi_emu_register_cmd_handler(0x06, 0x04, self_test, NULL);
    rv |= ipmi_emu_register_cmd_handler(0x06, 0x4C, set_user_payload_access, NULL);
    rv |= ipmi_emu_register_cmd_handler(0x06, 0x4D, get_user_payload_access, NULL);
    rv |= ipmi_emu_register_cmd_handler(OEM_NETFN, 0x04, graceful_power, NULL);
    rv |= ipmi_emu_register_cmd_handler(OEM_NETFN, 0x0D, uid_on, NULL);
    rv |= ipmi_emu_register_cmd_handler(OEM_NETFN, 0x0E, uid_off, NULL);
    rv |= ipmi_emu_register_cmd_handler(OEM_NETFN, 0x21, get_product_id, NULL);
    rv |= ipmi_emu_register_cmd_handler(OEM_NETFN, 0x1F, get_system_mac, NULL);
    rv |= ipmi_emu_register_cmd_handler(FW_NETFN, 0x20, fw_get_version, NULL);
    rv |= ipmi_emu_register_cmd_handler(FW_NETFN, 0x21, fw_start, NULL);
    rv |= ipmi_emu_register_cmd_handler(FW_NETFN, 0x22, fw_upload, NULL);
    rv |= ipmi_emu_register_cmd_handler(FW_NETFN, 0x23, fw_flash, NULL);
    rv |= ipmi_emu_register_cmd_handler(FW_NETFN, 0x24, fw_cancel, NULL);
    rv |= ipmi_emu_register_cmd_handler(FW_NETFN, 0x25, fw_finalize, NULL);
    rv |= pmbus_init(sys, options);
    rv |= cmm_init(sys, options);
    rv |= bios_init(sys, options);
    rv |= microblade_init(sys, options);
    rv |= web_init(sys, options);
    rv |= license_init(sys, options);
    rv |= vmedia_init(sys, options);
    rv |= nm_init(sys, options);
    rv |= console_init(sys, options);
    return rv;
}
