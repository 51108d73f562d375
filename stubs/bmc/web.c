/*
 * Stand-in for the managed server's BMC: its network settings of the web interface, added to the
 * module by web_init (called from oem.c), state in memory:
 *   Get LAN Configuration Parameters (0Ch/02h) parameter 51 (IPv6/IPv4 Addressing Enables, IPMI
 *       2.0 rev 1.1), read only: 0 IPv4 only on bmc2, 2 IPv4 and IPv6 on the other instances.
 *       Other parameters go on to the handler registered before (oem.c's).
 *   OEM commands (NetFn 30h), as the client's classes define them:
 *   A1h system lockdown state (IPMIOEMCommand.isSystemLockdown): 0, off.
 *   A2h IPv6 (IPMIOEMIpv6Command), data[0]: 01h get the DNS server (its address text, nothing
 *       while none is set); 02h clear it (CBh while none is set).
 *   A3h web settings (IPMIOEMWebSettingCommand), data[0]: 04h set a DNS server, data[1]
 *       protocol (0 IPv4, 1 IPv6), data[2] server (1, 2), data[3..] address text (at most 35
 *       characters, else CCh); the IPv6 server 1 is the one A2h reads. The NTP functions (01h-03h) answer CCh: the client sends
 *       them only past the node product key check, which this stand-in never passes.
 */
#include <string.h>
#include <dlfcn.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>

#define WEB_NETFN 0x30

static int ipv4_only;
static char dns[2][2][36];     /* [protocol][server - 1], address text: ipmi_sim gives a handler
                                  36 bytes for its reply, so at most 35 characters */
static cmd_handler_f lan_get_before;

static void
web_reply(unsigned char *rdata, unsigned int *rdata_len, unsigned char cc)
{
    rdata[0] = cc;
    *rdata_len = 1;
}

static void
web_lan_get(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
            unsigned int *rdata_len, void *cb_data)
{
    if (msg->len < 4 || msg->data[1] != 51)
        { lan_get_before(mc, msg, rdata, rdata_len, cb_data); return; }
    rdata[0] = 0;
    rdata[1] = 0x11;
    rdata[2] = ipv4_only ? 0 : 2;
    *rdata_len = 3;
}

static void
lockdown(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
         unsigned int *rdata_len, void *cb_data)
{
    rdata[0] = 0;
    rdata[1] = 0;
    *rdata_len = 2;
}

static void
ipv6(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
     unsigned int *rdata_len, void *cb_data)
{
    char *server = dns[1][0];

    if (msg->len < 1)
        web_reply(rdata, rdata_len, 0xC7);
    else if (msg->data[0] == 0x01) {
        rdata[0] = 0;
        memcpy(rdata + 1, server, strlen(server));
        *rdata_len = 1 + strlen(server);
    } else if (msg->data[0] == 0x02) {
        web_reply(rdata, rdata_len, server[0] ? 0 : 0xCB);
        server[0] = 0;
    } else
        web_reply(rdata, rdata_len, 0xCC);
}

static void
web_setting(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
            unsigned int *rdata_len, void *cb_data)
{
    unsigned int n = msg->len - 3;

    if (msg->len < 1 || msg->data[0] != 0x04)
        web_reply(rdata, rdata_len, msg->len < 1 ? 0xC7 : 0xCC);
    else if (msg->len < 4 || msg->data[1] > 1 || msg->data[2] < 1 || msg->data[2] > 2 || n >= sizeof(dns[0][0]))
        web_reply(rdata, rdata_len, 0xCC);
    else {
        memcpy(dns[msg->data[1]][msg->data[2] - 1], msg->data + 3, n);
        dns[msg->data[1]][msg->data[2] - 1][n] = 0;
        web_reply(rdata, rdata_len, 0);
    }
}

int
web_init(sys_data_t *sys, const char *options)
{
    cmd_handler_f *transport = dlsym(RTLD_DEFAULT, "transport_netfn_handlers");
    int rv = 0;

    ipv4_only = options && strstr(options, "name=bmc2") != NULL;
    if (transport && transport[0x02]) {
        lan_get_before = transport[0x02];
        rv |= ipmi_emu_register_cmd_handler(0x0C, 0x02, web_lan_get, NULL);
    }
    rv |= ipmi_emu_register_cmd_handler(WEB_NETFN, 0xA1, lockdown, NULL);
    rv |= ipmi_emu_register_cmd_handler(WEB_NETFN, 0xA2, ipv6, NULL);
    rv |= ipmi_emu_register_cmd_handler(WEB_NETFN, 0xA3, web_setting, NULL);
    return rv;
}
