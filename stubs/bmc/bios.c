/*
 * Stand-in for what a server's BIOS reports to its BMC at boot: the BIOS information request as
 * IPMIX9BIOSOEMCommand defines it (OEM NetFn 30h, 9Bh; the 4-byte selector LSB first), on every
 * instance but the chassis manager "cmm", which has no host. Selector 01000000h answers the BIOS
 * version, 02000000h its release date (MM/dd/yyyy), 16 ASCII characters padded with blanks; any
 * other C9h. Part of oem.so (bios_init is called from oem.c).
 */
#include <stdio.h>
#include <string.h>
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>

static void
get_bios_info(lmc_data_t *mc, msg_t *msg, unsigned char *rdata, unsigned int *rdata_len,
              void *cb_data)
{
    static const unsigned char version[] = { 0x00, 0x00, 0x00, 0x01 }, date[] = { 0x00, 0x00, 0x00, 0x02 };

    rdata[0] = 0;
    *rdata_len = 1;
    if (msg->len < 4)
        rdata[0] = 0xC7;
    else if (memcmp(msg->data, version, 4) == 0)
        *rdata_len += sprintf((char *) rdata + 1, "%-16s", "2.1b");
    else if (memcmp(msg->data, date, 4) == 0)
        *rdata_len += sprintf((char *) rdata + 1, "%-16s", "03/01/2024");
    else
        rdata[0] = 0xC9;
}

int
bios_init(sys_data_t *sys, const char *options)
{
    const char *p = options ? strstr(options, "name=cmm") : NULL;

    if (p && (p[8] == 0 || p[8] == ' '))
        return 0;
    return ipmi_emu_register_cmd_handler(0x30, 0x9B, get_bios_info, NULL);
}
