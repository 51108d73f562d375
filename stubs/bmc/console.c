/*
 * Stand-in for the managed server's BMC: what the desktop console (EvriVex) reads and sets beyond
 * oem.c, added to the module by console_init (called from oem.c), state in memory:
 *   OEM commands (NetFn 30h), as IPMIOEMCommand defines them:
 *   40h firmware build time, "Mar  1 2024 12:00:00" (the form a build stamps).
 *   45h fan mode, data[0]: 0 get (the mode, 0 at start), 1 set (data[1] the mode; CCh for a mode
 *       the board does not offer), 2 capability (bit n for mode n: modes 0, 1, 2).
 *   48h boot option device form: 0, the current one (with the BIOS boot type).
 *   Get Chassis Status (00h/01h): the chassis identify state is the UID LED's (oem.c's 0Dh/0Eh):
 *       identify supported, indefinitely on while the LED is lit. Other bytes from ipmi_sim.
 *   Get/Set System Boot Options (00h/09h, 08h) parameter 5, the boot flags (5 bytes, as set;
 *       ipmi_sim refuses it without a chassis control program). Others go to ipmi_sim, which
 *       takes parameter 3 (boot flag valid bit clearing) as IPMIChassisCommand sets it.
 *   Warm Reset (App 03h), which ipmi_sim refuses (C1h): CC 0, and the BMC's LAN sessions end,
 *       the one asking too, at ipmi_sim's next session tick (within a second).
 */
#include <string.h>
#include <stddef.h>
#include <dlfcn.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>
#include <OpenIPMI/lanserv.h>

#define CONSOLE_NETFN 0x30
#define FAN_MODES 0x07

extern int uid_led;
static int fan_mode;
static unsigned char boot_flags[5];
static cmd_handler_f chassis_status_before, boot_set_before, boot_get_before;

static void
console_reply(unsigned char *rdata, unsigned int *rdata_len, unsigned char cc)
{
    rdata[0] = cc;
    *rdata_len = 1;
}

static void
firmware_build(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
               unsigned int *rdata_len, void *cb_data)
{
    rdata[0] = 0;
    memcpy(rdata + 1, "Mar  1 2024 12:00:00", 20);
    *rdata_len = 21;
}

static void
fan(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
    unsigned int *rdata_len, void *cb_data)
{
    if (msg->len < 1 || (msg->data[0] == 1 && msg->len < 2))
        { console_reply(rdata, rdata_len, 0xC7); return; }
    if (msg->data[0] > 2 || (msg->data[0] == 1 && (msg->data[1] > 7 || !(FAN_MODES & (1 << msg->data[1])))))
        { console_reply(rdata, rdata_len, 0xCC); return; }
    console_reply(rdata, rdata_len, 0);
    if (msg->data[0] == 1)
        fan_mode = msg->data[1];
    else {
        rdata[1] = msg->data[0] == 0 ? fan_mode : FAN_MODES;
        *rdata_len = 2;
    }
}

static void
boot_option_device(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
                   unsigned int *rdata_len, void *cb_data)
{
    rdata[0] = 0;
    rdata[1] = 0;
    *rdata_len = 2;
}

static void
chassis_status(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
               unsigned int *rdata_len, void *cb_data)
{
    chassis_status_before(mc, msg, rdata, rdata_len, cb_data);
    if (*rdata_len >= 4 && rdata[0] == 0)
        rdata[3] = (rdata[3] & ~0x30) | 0x40 | (uid_led ? 0x20 : 0);
}

static void
boot_set(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
         unsigned int *rdata_len, void *cb_data)
{
    if (msg->len < 1 || (msg->data[0] & 0x7F) != 5)
        { boot_set_before(mc, msg, rdata, rdata_len, cb_data); return; }
    if (msg->len < 6)
        { console_reply(rdata, rdata_len, 0xC7); return; }
    memcpy(boot_flags, msg->data + 1, 5);
    console_reply(rdata, rdata_len, 0);
}

static void
boot_get(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
         unsigned int *rdata_len, void *cb_data)
{
    if (msg->len < 1 || (msg->data[0] & 0x7F) != 5)
        { boot_get_before(mc, msg, rdata, rdata_len, cb_data); return; }
    rdata[0] = 0;
    rdata[1] = 0x01;             /* parameter version */
    rdata[2] = 5;
    memcpy(rdata + 3, boot_flags, 5);
    *rdata_len = 8;
}

static void
warm_reset(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
           unsigned int *rdata_len, void *cb_data)
{
    lanserv_data_t *lan;
    int i;

    console_reply(rdata, rdata_len, 0);
    if (!msg->orig_channel || msg->orig_channel->medium_type != 4)   /* 802.3 LAN */
        return;
    lan = (lanserv_data_t *) ((char *) msg->orig_channel - offsetof(lanserv_data_t, channel));
    for (i = 1; i <= MAX_SESSIONS; i++)
        lan->sessions[i].time_left = 0;
}

int
console_init(sys_data_t *sys, const char *options)
{
    cmd_handler_f *chassis = dlsym(RTLD_DEFAULT, "chassis_netfn_handlers");
    int rv = 0;

    if (chassis && chassis[0x01] && chassis[0x08] && chassis[0x09]) {
        chassis_status_before = chassis[0x01];
        boot_set_before = chassis[0x08];
        boot_get_before = chassis[0x09];
        rv |= ipmi_emu_register_cmd_handler(0x00, 0x01, chassis_status, NULL);
        rv |= ipmi_emu_register_cmd_handler(0x00, 0x08, boot_set, NULL);
        rv |= ipmi_emu_register_cmd_handler(0x00, 0x09, boot_get, NULL);
    }
    rv |= ipmi_emu_register_cmd_handler(0x06, 0x03, warm_reset, NULL);
    rv |= ipmi_emu_register_cmd_handler(CONSOLE_NETFN, 0x40, firmware_build, NULL);
    rv |= ipmi_emu_register_cmd_handler(CONSOLE_NETFN, 0x45, fan, NULL);
    rv |= ipmi_emu_register_cmd_handler(CONSOLE_NETFN, 0x48, boot_option_device, NULL);
    return rv;
}
